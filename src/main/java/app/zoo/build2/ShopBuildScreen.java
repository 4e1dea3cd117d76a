/*
 * Shows a confirmation screen for buying one shop. The constructor switches the music track and
 * stops it, centers a large card for the given ShopCosts, and adds an image button, a back card
 * and two choice cards. handleInput pops on code 99 or a release of key 4, then passes the code to
 * onResult. On code 10 the costs at the static shopIndex are checked against gameData. A shortage
 * shows a popup; otherwise the shop type goes to ShopListScreen.selectShop, the resources are
 * spent and every screen is popped.
 */
package app.zoo.build2;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.ShopCosts;
import app.game.stage.tile.LargeCard;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.zoo.lot.Game;

public final class ShopBuildScreen extends Screen {

    public ShopBuildScreen(ShopCosts shop, int shopIndex, ShopListScreen parent) {
        MusicSequencer.switchTrack(15, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(
                StringTable.getString(2949121));
        parentMenu = parent;
        // shopIndex and parentMenu are static, so the most recently constructed screen sets them
        // for every instance.
        ShopBuildScreen.shopIndex = shopIndex;
        this.shop = shop;
        // shopType indexes widthTable and heightTable, which have seven entries each, so it must
        // be 0 to 6.
        this.shopType = shop.shopType;

        // Rounds the card size down to a multiple of 32: 192 stays 192, and a value of 200 would
        // become 192.
        int w = (widthTable[shopType] / 32) * 32;
        int h = (heightTable[shopType] / 32) * 32;

        // Centers the card in the design area.
        int X = (designWidth - w) / 2;
        int Y = (designHeight - h) / 2;

        LargeCard card = new LargeCard(X, Y, shop, 0, true);
        addElement(card);

        addElement(new ImageButton(
                4857,
                designWidth + (designWidth / 16),
                designHeight / 2,
                false));

        int cX = designWidth / 2;
        AnimatedCard One = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard Yes = new AnimatedCard(false, 4677, cX - 123, (designHeight * 7) / 8);
        AnimatedCard No = new AnimatedCard(false, 4678, cX + 123, (designHeight * 7) / 8);

        One.setAction(1, 99);//go back
        // Both cards with code 99 close the screen, and the card with code 10 buys.
        Yes.setAction(1, 99);//go back
        No.setAction(1, 10, 1320);

        addElement(No);
        addElement(Yes);
        addElement(One);
    }

    private static int[] widthTable = {
        192, 192, 192, 192, 192, 192, 192
    };

    private static int[] heightTable = {
        320, 320, 320, 320, 320, 320, 320
    };
    private static int[] marginTable = {50, 50, 50, 50, 50, 50, 50};
    private static int[] offsetTable = {88, 88, 88, 88, 88, 88, 88};
    private static int[] priceTable = {42000, 42000, 42000, 42000, 42000, 42000, 42000};

    private static ShopListScreen parentMenu;
    private static int shopIndex;
    protected ShopCosts shop;
    protected int shopType;

    @Override
    public final int handleInput() {
        int result = super.handleInput();

        if( result == 99 || KeyState.wasJustReleased(4) ) {
            ScreenManager.pop();
        }

        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch(result) {
            case 100:
            case 101:
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10://buy a shop
                Popup msg = null;
                // Costs are read from Game.costs.shopCosts at the static shopIndex, not from the
                // shop field.
                int coins = Game.costs.shopCosts[shopIndex].coins;
                int wood = Game.costs.shopCosts[shopIndex].wood;
                int stone = Game.costs.shopCosts[shopIndex].stone;
                // Same shortage handling as the nest purchase: any shortage shows exactly one
                // message, checked in the order coins, wood, stone.
                if( ServerConfig.gameData.coins < coins
                        || ServerConfig.gameData.wood < wood
                        || ServerConfig.gameData.stone < stone ) {
                    if( coins > ServerConfig.gameData.coins ) {
                        msg = new Popup(
                                null,
                                StringTable.getString(3604489),
                                4661,
                                101,
                                -1,
                                -1);
                    } else if( wood > ServerConfig.gameData.wood ) {
                        msg = new Popup(
                                null,
                                StringTable.getString(3604490),
                                4661,
                                101,
                                -1,
                                -1);
                    } else {
                        msg = new Popup(
                                null,
                                StringTable.getString(3604491),
                                4661,
                                101,
                                -1,
                                -1);
                    }
                    ScreenManager.peek().showPopup(msg);
                } else {
                    // selectShop records this type together with the index stored by the last
                    // ShopListScreen constructor.
                    ShopListScreen.selectShop(shop.shopType);
                    Game.spendResources(coins, wood, stone, "New zoo shop");
                    // Pops until the stack is empty, so the list screen and every screen below it
                    // close too.
                    while( !ScreenManager.isEmpty() ) {
                        ScreenManager.pop();
                    }
                }
                break;

            default:
                break;
        }
    }

}
