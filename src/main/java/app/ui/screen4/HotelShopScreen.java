/*
 * Shows one hotel item in a centred cell with a close control and two bottom buttons, and turns a
 * purchase request into a balance check, a charge and a cleared screen stack. handleInput pops on
 * message 99 or a released key 4, then passes every message to onResult. onResult handles the
 * purchase (10) and the replies from the shortage popups it raises (100, 101). The handler passed
 * in is kept in a static field, so the most recently built instance decides where purchases are
 * reported, and the next-item screen reuses it.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.CreatureData;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class HotelShopScreen extends Screen {
    /**
     * Shared by every instance and overwritten by each constructor; case 100 hands it on to the
     * follow-up screen.
     */
    private static RankingScreen purchaseHandler;
    private static int[] scales = {65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000,
            50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    /**
     * Indexed by the item's type, so the type must be below 26; values are floored to a multiple
     * of 32 before use, e.g. 200 becomes 192 and 250 becomes 224.
     */
    private static int[] widths = {128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128,
            128, 200, 200, 200, 128, 128, 128, 150, 150};
    private static int[] heights = {192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] rates = {50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50};
    private static int[] qualities = {90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95,
            95, 95, 95, 95};
    protected CreatureData item;
    protected int itemType;
    protected int itemTier;

    public HotelShopScreen(CreatureData shopItem, RankingScreen shopScreen) {
        initLayoutWithTitle(StringTable.getString(2424833));
        purchaseHandler = shopScreen;
        this.item = shopItem;
        this.itemType = shopItem.type;
        this.itemTier = shopItem.tier;
        int _width = ((widths[this.itemType] / 32) * 32);
        int _height = ((heights[this.itemType] / 32) * 32);
        // Centres the cell using the floored size, so a type-7 item (224 x 192) sits at
        // ((designWidth - 224) / 2, (designHeight - 192) / 2).
        addElement(new ItemCell((designWidth - _width) / 2, (designHeight - _height) / 2, shopItem, true));
        addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        int i = designWidth / 2;
        AnimatedCard btn1 = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard btnLeft = new AnimatedCard(false, 4677, i - 123, (designHeight * 7) / 8);
        AnimatedCard btnRight = new AnimatedCard(false, 4678, i + 123, (designHeight * 7) / 8);
        // The 99 given to the top and left cards is the id that handleInput treats as a close
        // request.
        btn1.setColor(1, 99);
        btnLeft.setColor(1, 99);
        // The 10 here matches the purchase case in onResult.
        btnRight.setStyle(1, 10, 1320);
        addElement(btnRight);
        addElement(btnLeft);
        addElement(btn1);
    }

    @Override
    public final int handleInput() {
        int msgId = super.handleInput();
        // The key check applies only while this screen is on top, so a key release on a popup or
        // pushed screen does not close it; the message still reaches onResult afterwards.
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
                // All three balances must cover their prices; on failure premium is reported
                // first, then secondary, and the last branch is reached only when the primary
                // balance is the short one.
                if (ServerConfig.gameData.primaryBalance >= this.item.primaryPrice && ServerConfig.gameData.secondaryBalance >= this.item.secondaryPrice && ServerConfig.gameData.premiumBalance >= this.item.premiumPrice) {
                    // The item is reported to the handler before the charge, then every screen is
                    // popped.
                    purchaseHandler.showEntry(this.item, false);
                    BuffetManager.chargePurchase(this.item.primaryPrice, this.item.secondaryPrice, this.item.premiumPrice, "Hotel item bought");
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                    return;
                } else if (ServerConfig.gameData.premiumBalance < this.item.premiumPrice) {
                    // The popup's 101 comes back through onResult as the case below.
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                    return;
                } else if (ServerConfig.gameData.secondaryBalance < this.item.secondaryPrice) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    return;
                } else {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604488), 4661, 100, -1, -1));
                    return;
                }
            case 100:
                ScreenManager.pop();
                // Pops once, then either pushes a screen for BuffetManager's next item or, when
                // there is none, pops a second time.
                CreatureData nextItem = BuffetManager.nextHotelItem(this.item);
                if (nextItem != null) {
                    ScreenManager.push(new HotelShopScreen(nextItem, purchaseHandler));
                    return;
                } else {
                    ScreenManager.pop();
                    return;
                }
            case 101:
                // With vibrationOn set only this pop happens; otherwise a ShopScreen is pushed.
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
