/*
 * Shows one item card centred on screen and lets the player confirm placing it on the ranch. The
 * confirm button checks the three balances in ServiceConfig.serviceTable against the item's
 * cookTime, level and price. If all three suffice, it passes the placement to
 * RanchResultScreen.sendPlacement, records the spend and empties the whole scene stack. Otherwise
 * a dialog names the first shortfall, and its answer may open the shop; both cancel buttons and
 * key 4 pop just this screen.
 */
package app.ellatec.ui;

import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.craft.slot.HeroCardPanel;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.StaticItem;

public final class LotPlacementScreen extends Screen2 {
	protected StaticItem lot;
	protected int lotType;
	/**
	 * Overwritten by every constructor; onStep reaches sendPlacement through it.
	 */
	private static RanchResultScreen ranchScreen;
	
	// top-level config: sized in pixels
	private static int[] slotWidth = { 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192 };			
	private static int[] slotHeight = { 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192 };
	
	// slot-specific!
	private static int[] slotCost = 		{ 50000,50000,40000,34000,35000,42000,45000,42000,44000,50000,40000,50000,50000,50000,50000};		// ignored.	
	private static int[] slotBuildMins = 	{ 50,    50, 45, 45,    45,		55,   45,	 55,   50,   50,   50,   50,   50,   50,   50, 50, 50, 50, 50, 50, 50};
	private static int[] slotLevel =		{ 90,	 90, 75, 80,    75,		80,   75,    65,   85,   85,   85,   60,   80,   80,   90,			   90, 90, 90, 80, 50, 50 };
	
	public LotPlacementScreen(StaticItem lot, RanchResultScreen newRanchScreen) {
		initTitledPanel(StringTable.getString(3604487));
		
		ranchScreen = newRanchScreen;
		this.lot = lot;
		lotType = lot.id;		
		// Indexed by lot.id, so an id outside the table sizes throws. Dividing and then
		// multiplying by 32 rounds down to a multiple of 32 (an entry of 200 would give 192), and
		// the result is used to centre the card.
		int width = (slotWidth[lotType] / 32) * 32;
		int height = (slotHeight[lotType] / 32) * 32;	
		
		HeroCardPanel rc;
		
		rc = new HeroCardPanel( (screenWidth-width)/2, (screenHeight-height)/2, lot, true);
		addElement(rc);	

		SpriteButton fl = new SpriteButton(4857, screenWidth+(screenWidth/16), screenHeight/2, false);
		addElement(fl);
		
	    int w2 = screenWidth / 2;
	    
		StateButton left =  new StateButton(false, 4662, screenWidth, 0);
		
		StateButton cancel =	new StateButton(false,4677,  w2 -123, (int)((screenHeight * 7)/8));
		StateButton checker =	new StateButton(false,4678, w2 +123, (int)((screenHeight * 7) / 8));		

		cancel.setCommand(1,99);	
		left.setCommand(1,99);
		// Command 10 is the confirm path handled in onStep; the other two buttons emit 99, which
		// pollResult turns into a pop.
		checker.setCommand(1,10,1320);
		
		addElement(checker);			
		addElement(cancel);			
		addElement(left);	
	}
	
	@Override
	protected final void onStep(int event) {
		switch (event) {
			case 10:
					int needH2O = lot.cookTime;
					int needFuel = lot.level;
					int needMoney = lot.price;		
					// Food is checked against lot.cookTime, water against lot.level and power
					// against lot.price; nothing is spent unless all three hold.
					if (ServiceConfig.serviceTable.food >= needH2O && ServiceConfig.serviceTable.water >= needFuel && ServiceConfig.serviceTable.power >= needMoney) {
						// lot.cost is passed as the placement type; the lot's id, width and height
						// come from the static fields that the RanchResultScreen constructor
						// stored.
						ranchScreen.sendPlacement(lot.cost, needFuel, needMoney);
						GameState.recordAction(needH2O, needFuel, needMoney, "New ellaTec item");
						// Empties the entire stack, so the player goes back past the item list and
						// the grid, not just one screen.
						while (!SceneManager.isEmpty()) { SceneManager.pop(); }	
					} else {
						// Only the first missing resource is reported, checked in the order food,
						// water, power; the food dialog answers 100 and the others answer 101, and
						// both are handled below.
						if (needH2O > ServiceConfig.serviceTable.food) {
							SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
						} else  {
							if (needFuel > ServiceConfig.serviceTable.water) {
								SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
							} else {
								SceneManager.peek().showDialog( new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
							}
						}
					}
				break;
			case 100:
			case 101:
				// Guests cannot reach the shop, so for them the dialog answer just closes this
				// screen.
				if (!ServiceConfig.guest) { SceneManager.push(new ShopScreen());} else { SceneManager.pop(); }
				break;
								
		}
	}
	
	@Override
	public final int pollResult() {
		int result  = super.pollResult();
		// A pop here is still followed by onStep with the same result; 99 matches no case there,
		// so nothing runs twice.
		if (result == 99 || KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		
		onStep(result);	
		
		return result;
	}	
}
