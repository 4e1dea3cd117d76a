/*
 * Shows one zoo tally as a centered detail tile with close and buy cards, and turns a buy press
 * into a purchase. handleInput reads each event from the base screen, pops on close or back, then
 * passes the same event to onResult. A buy checks the three balances against the tally's costs and
 * shows a popup for the first shortfall. Otherwise it sends the placement to the placement screen
 * that opened this one, charges the player and empties the whole screen stack.
 */
package app.zoo.build2;

import app.input3.KeyState;
import app.evtanex.StringTable;
import app.game.soap.ZooTally;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.game.stage.tile.UnitTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.zoo.lot.Game;
import app.core.state.ServerConfig;

public final class AnimalShopScreen extends Screen {
	protected ZooTally animal;
	protected int animalType;
	private static ZooPlacementScreen owner; 
	private static int[] prices = {50000,50000,40000,34000,35000,42000,45000,42000,44000,50000,40000,50000,50000, 50000, 50000,50000};
	private static int[] widths = {192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192};
    private static int[] heights = {192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192,192};
    private static int[] capacities = {50,50,45,45,45,55,45,55,50,50,50,50,50, 50, 50, 50, 50,50,50,50,50,50};
    private static int[] upkeeps = {90,90,75,80,75,80,75,65,85,85,85,60,80,80,90,90,90,90,80,50,50,50};
	public AnimalShopScreen(ZooTally selectedItem, ZooPlacementScreen parent) {
		initLayoutWithTitle(StringTable.getString(3604487));
		owner = parent;
		animal = selectedItem;
		// type indexes the 22-entry width and height tables, so it must be 0 to 21 or this
		// throws.
		animalType = selectedItem.type;
		int requestedWidth = widths[animalType];
		// Rounds down to a multiple of 32, so a width of 200 would become 192. Every entry is 192
		// now, so the tile is 192 wide and centered at (designWidth - 192) / 2.
		int alignedWidth = (requestedWidth / 32) * 32;
		int requestedHeight = heights[animalType];
		int alignedHeight = (requestedHeight / 32) * 32;
		UnitTile tile = new UnitTile((designWidth - alignedWidth)/2,(designHeight - alignedHeight)/2,selectedItem,true);
		addElement(tile);
        addElement(new ImageButton(4857, designWidth + (designWidth/16), designHeight /2,false));
        int centerX = designWidth/2;
        AnimatedCard main = new AnimatedCard(false,4662,designWidth,0);
        // Close and buy sit 123 units either side of the center, at seven eighths of the screen
        // height.
        AnimatedCard close = new AnimatedCard(false,4677,centerX - 123,(designHeight * 7)/8);
        AnimatedCard buy = new AnimatedCard(false,4678,centerX + 123,(designHeight * 7)/8);
        int style = 99;
        // Main and close both report event 99, which handleInput treats as a close. Buy reports
        // 10, the purchase case in onResult.
        main.setAction(1,style);
        close.setAction(1,style);
        style = 10;
        buy.setAction(1,style, 1320);
        addElement(buy);
        addElement(close);
        addElement(main);
	}

	@Override
	public final int handleInput() {
		int event = super.handleInput();
		// The pop runs before onResult, so an event still reaches onResult after this screen has
		// left the stack.
		if (event == 99 || KeyState.wasJustReleased(4)) {
			ScreenManager.pop();
		}
		onResult(event);
		return event;
	}

	@Override
	protected final void onResult(final int inputResult) {
		int costGold;
        int costWood;
        int costStone;
		switch (inputResult) {
		case 10:			
			// Costs come from crownCost, rubyCost and sapphireCost, checked in that order against
			// balanceA, balanceB and balanceC.
			costGold = animal.crownCost;
			costWood = animal.rubyCost;
			costStone = animal.sapphireCost;
			// Only the first missing currency is reported. Once one balance falls short, the later
			// ones are not checked.
			if (ServerConfig.gameData.balanceA < costGold) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 101, -1, -1));
			} else if (ServerConfig.gameData.balanceB < costWood) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			} else if (ServerConfig.gameData.balanceC < costStone) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
			} else {								
				// owner is static, so this reaches the placement screen most recently passed to
				// any AnimalShopScreen constructor.
				owner.sendPlacement(animal.featureId, costWood);
				Game.purchaseItem(costGold, costWood, costStone,"New zoo item");
				// Pops every screen, closing the placement list and anything beneath it as well as
				// this one.
				while (!ScreenManager.isEmpty()) {
					ScreenManager.pop();
				}
			}
			break;
		case 100:
		case 101:			
			// Events 100 and 101 open a fresh ShopScreen when vibrationOn is false, and otherwise
			// just pop.
			if (!ServerConfig.vibrationOn) {
				ScreenManager.push(new ShopScreen());
			} else {
				ScreenManager.pop();
			}
			break;
		}
	}

}
