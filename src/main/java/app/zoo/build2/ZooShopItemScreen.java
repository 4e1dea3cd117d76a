/*
 * Shows one shop definition as a centered portrait card with close and buy cards, and turns a buy
 * into a purchase. Events 99 or back pop the screen, then every event goes to onResult. A buy
 * checks costA, costB and costC against balanceA, balanceB and balanceC in that order, and shows a
 * popup for the first shortfall. Otherwise it selects the shop on ShopUpgradeScreen, charges the
 * player and clears the screen stack.
 */
package app.zoo.build2;

import app.input3.KeyState;
import app.evtanex.StringTable;
import app.game.soap.ShopDef;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.game.stage.tile.PortraitCard;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.zoo.lot.Game;
import app.core.state.ServerConfig;

public final class ZooShopItemScreen extends Screen {
	protected ShopDef item;
	private static ShopUpgradeScreen owner;
	private static int[] limits = {65000,65000,65000,65000,65000,65000,65000};
    private static int[] widths = {192,192,192,192,192,192,192};
    private static int[] heights = {320,320,320,320,320,320,320};
    private static int[] offsets = {50,50,50,50,50,50,50};
    private static int[] spacings = {40,40,40,40,40,40,40};
	public ZooShopItemScreen(ShopDef selectedItem, ShopUpgradeScreen parent) {
		initLayoutWithTitle(StringTable.getString(2949122));
		owner = parent;
		item = selectedItem;
		// type indexes the seven-entry tables, so it must be 0 to 6. Both sizes are already
		// multiples of 32, so the card stays 192 by 320, centered on the screen.
		int requestedWidth = widths[selectedItem.type];
		int alignedWidth = (requestedWidth / 32) * 32;
		int requestedHeight = heights[selectedItem.type];
		int alignedHeight = (requestedHeight / 32) * 32;
		PortraitCard tile = new PortraitCard((designWidth - alignedWidth)/2,(designHeight - alignedHeight)/2,selectedItem,true);
		addElement(tile);
        addElement(new ImageButton(4857, designWidth + (designWidth/16), designHeight /2,false));
        int centerX = designWidth/2;
        AnimatedCard main = new AnimatedCard(false,4662,designWidth,0);
        // Close and buy sit 123 units either side of center, at seven eighths of the height.
        AnimatedCard close = new AnimatedCard(false,4677,centerX - 123,(designHeight * 7)/8);
        AnimatedCard buy = new AnimatedCard(false,4678,centerX + 123,(designHeight * 7)/8);
        int style = 99;
        main.setAction(1,style);
        close.setAction(1,style);
        style = 10;
        // Buy reports event 10; main and close report 99, the close event.
        buy.setAction(1,style, 1320);
        addElement(buy);
        addElement(close);
        addElement(main);
	}

	@Override
	public final int handleInput() {
		int event = super.handleInput();
		// The pop happens before onResult, so onResult still sees the event once this screen is
		// gone.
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
			costGold = item.costA;
			costWood = item.costB;
			costStone = item.costC;
			if (ServerConfig.gameData.balanceA < costGold) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 101, -1, -1));
			} else if (ServerConfig.gameData.balanceB < costWood) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
			} else if (ServerConfig.gameData.balanceC < costStone) {
				ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
			} else {
    			// The shop is selected before the charge, and the stack is emptied only after
    			// both.
    			ShopUpgradeScreen.selectShop(item.id);
				Game.purchaseItem(costGold, costWood, costStone,"New zoo shop item");
				while (!ScreenManager.isEmpty()) {
					ScreenManager.pop();
				}
			}
			break;
		case 100:
		case 101:			
			// Events 100 and 101 open a new ShopScreen unless vibrationOn is set, in which case
			// they pop.
			if (!ServerConfig.vibrationOn) {
				ScreenManager.push(new ShopScreen());
			} else {
				ScreenManager.pop();
			}
			break;
		}
	}

}
