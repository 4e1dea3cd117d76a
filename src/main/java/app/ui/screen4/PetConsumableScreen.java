/*
 * Shows one pet-floor consumable in a centred cell with a close control and purchase button, and
 * on purchase hands the item to the PetFloorScreen that opened it and charges all three
 * currencies. handleInput closes on message 99 or a released key 4 and then passes every message
 * to onResult. Shortage popups report back as 100, 101 or 102; 100 steps to the next consumable,
 * while 101 and 102 share one handler.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.Consumable;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class PetConsumableScreen extends Screen {
    private static PetFloorScreen petScreen;
    /**
     * Only three types are covered, so itemType must be 0, 1 or 2; every width and height here
     * floors to 128 x 192.
     */
    private static int[] scales = {98304, 98304, 65536};
    private static int[] widths = {128, 128, 128};
    private static int[] heights = {192, 192, 192};
    private static int[] rates = {50, 50, 50};
    private static int[] qualities = {50, 65, 65};
    protected Consumable item;
    protected int itemType;
    protected int itemTier;

    public PetConsumableScreen(Consumable shopItem, PetFloorScreen shopScreen) {
        initLayoutWithTitle(StringTable.getString(2490372));
        // Static, so building a new consumable screen replaces the purchase target for every
        // instance.
        petScreen = shopScreen;
        this.item = shopItem;
        this.itemType = shopItem.type;
        this.itemTier = shopItem.tier;
        int _width = ((widths[this.itemType] / 32) * 32);
        int _height = ((heights[this.itemType] / 32) * 32);
        // Slot 0 and true make a borderless cell, so PetItemCell adds no SimpleButton over the
        // image.
        addElement(new PetItemCell((designWidth - _width) / 2, (designHeight - _height) / 2, shopItem, 0, true));
        addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        int i = designWidth / 2;
        AnimatedCard btn1 = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard btnLeft = new AnimatedCard(false, 4677, i - 123, (designHeight * 7) / 8);
        AnimatedCard btnRight = new AnimatedCard(false, 4678, i + 123, (designHeight * 7) / 8);
        btn1.setColor(1, 99);
        btnLeft.setColor(1, 99);
        btnRight.setStyle(1, 10, 1320);
        addElement(btnRight);
        addElement(btnLeft);
        addElement(btn1);
    }

    @Override
    public final int handleInput() {
        int msgId = super.handleInput();
        if (msgId == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }
        onResult(msgId);
        return msgId;
    }

    @Override
    protected final void onResult(int msgId) {
        switch (msgId) {
            case 10:
                // Every balance must cover its price; purchaseItem applies the consumable to the
                // floor's category before the charge, and then the whole screen stack is cleared.
                if (ServerConfig.gameData.primaryBalance >= this.item.primaryPrice && ServerConfig.gameData.secondaryBalance >= this.item.secondaryPrice && ServerConfig.gameData.premiumBalance >= this.item.premiumPrice) {
                    petScreen.purchaseItem(this.item);
                    BuffetManager.chargePurchase(this.item.primaryPrice, this.item.secondaryPrice, this.item.premiumPrice, "Petfloor consumable bought");
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                    return;
                } else if (ServerConfig.gameData.premiumBalance < this.item.premiumPrice) {
                    // Premium shortage reports 102 here, but onResult treats 101 and 102 alike.
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 102, -1, -1));
                    return;
                } else if (ServerConfig.gameData.secondaryBalance < this.item.secondaryPrice) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    return;
                } else {
                    // Reached only when premium and secondary are covered, so the primary balance
                    // is short.
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604488), 4661, 100, -1, -1));
                    return;
                }
            case 100:
                // Pops once, and pops again if BuffetManager has no next consumable; otherwise the
                // next one opens with the same petScreen.
                ScreenManager.pop();
                Consumable nextItem = BuffetManager.nextConsumable(this.item);
                if (nextItem != null) {
                    ScreenManager.push(new PetConsumableScreen(nextItem, petScreen));
                    return;
                } else {
                    ScreenManager.pop();
                    return;
                }
            case 101:
            case 102:
                if (ServerConfig.vibrationOn) {
                    ScreenManager.pop();
                    return;
                }
                ScreenManager.push(new ShopScreen());
                return;
            default:
                return;
        }
    }
}
