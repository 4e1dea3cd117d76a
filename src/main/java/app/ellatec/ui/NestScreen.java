/*
 * Previews one of the ranch's nest places and lets the player buy it. The constructor reads the
 * nest's food, water and power price from GameState.config.nests and shows a hidden placeholder
 * slot. On confirm, it checks those prices against ServiceConfig.serviceTable, sends a nest
 * request to the service, appends the new slot to GameState.ranch.slots locally and records the
 * spend. It then flags RanchGridScreen to rebuild and pops this screen. A shortfall shows a dialog
 * whose answer may open the shop.
 */
package app.ellatec.ui;

import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import app.geometry2.Point2D;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.craft.slot.ItemSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.EllaTecNest;
import app.webservice.SlotEntry;

public final class NestScreen extends Screen2 {
	protected EllaTecNest nestInfo;
	protected int nestIndex;
	
	public NestScreen(int index) {
		nestIndex = index;
		// index must be a valid position in config.nests or this throws; it is also the y value
		// used for both the preview slot and the bought slot.
		nestInfo = GameState.config.nests[index];
		initTitledPanel(StringTable.getString(2883587));
		
		// create UI
		SlotEntry slot = new SlotEntry();
		slot.y = (short)index;
		// Hidden, with id and x set to -1: the same shape RanchGridScreen uses for an unbought
		// place, so the preview matches the empty cell.
		slot.isHidden = true;
		slot.x = -1;
		slot.id = -1;
		Point2D pt = new Point2D((screenWidth - ItemSlot.getCellWidth()) / 2, (screenHeight - ItemSlot.getCellHeight()) / 2);
		ItemSlot cell = new ItemSlot(pt.x, pt.y,
									 0, slot, null, true);
		addElement(cell);
		
		SpriteButton fl = new SpriteButton(4857, screenWidth+(screenWidth/16), screenHeight/2, false);
		addElement(fl);	
		
		int w2 = screenWidth / 2;
		
		StateButton cancel =	new StateButton(false,4677,  w2 -123, (int)((screenHeight * 7)/8));
		StateButton checker =	new StateButton(false,4678, w2 +123, (int)((screenHeight * 7) / 8));		
		cancel.setCommand(1,99);	
		checker.setCommand(1,10,1320);		
		
		addElement(checker);			
		addElement(cancel);			
		
		StateButton left =  new StateButton(false, 4662, screenWidth, 0);	
		left.setCommand(1,99);			
		addElement(left);		
	}

	@Override
	protected final void onStep(int event) {
		switch (event) {
			case 10:
					int needH2O = nestInfo.food;
					int needFuel = nestInfo.water;
					int needMoney = nestInfo.power;					
					if (ServiceConfig.serviceTable.food >= needH2O && ServiceConfig.serviceTable.water >= needFuel && ServiceConfig.serviceTable.power >= needMoney) {
						// The request is sent first; the local copy below keeps the grid current
						// without waiting for a reply.
						CurrencyTracker.submitUrgentRequest(ServiceConfig.ellaTecService.nestRequest(ServiceConfig.serviceTable.ranchKey, (short)nestIndex));
					
						// add the new nest locally
						SlotEntry nest = new SlotEntry();
						nest.y = (short)nestIndex;
						nest.isHidden = false;
						nest.x = -1;
						nest.id = -1;					
						// Arrays have a fixed length, so a copy one element longer is built and
						// swapped in; with two existing slots the new one lands at index 2.
						SlotEntry[] sl = new SlotEntry[GameState.ranch.slots.length+1];
						for (int i=0; i<GameState.ranch.slots.length; i++) {
							sl[i] = GameState.ranch.slots[i];
						}
						sl[GameState.ranch.slots.length] = nest;
						GameState.ranch.slots = sl;
						
						GameState.recordAction(needH2O, needFuel, needMoney, "New ellaTec nest");
						
						// Only sets a static flag; the grid beneath rebuilds from the new slots
						// array on its next poll, which is why only this screen is popped.
						RanchGridScreen.requestRebuild();	
						SceneManager.pop();
					} else {
						// Reports only the first shortfall, in the order food, water, power; the
						// food dialog answers 100 and the rest answer 101.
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
				if (!ServiceConfig.guest) { SceneManager.push(new ShopScreen());} else { SceneManager.pop(); }
				break;						
		}
	}
	
	@Override
	public final int pollResult() {
		int result  = super.pollResult();
		// Cancel and key 4 close the screen; onStep then sees 99, which has no case.
		if (result == 99 || KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		
		onStep(result);	
		
		return result;
	}	
}
