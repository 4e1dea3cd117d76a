/*
 * Confirmation screen for buying one nest entry: it switches the music track, centres a
 * TreasureCard for the entry and offers buy, cancel and close cards. handleInput pops on result 99
 * or a key 4 release, then passes every result to onResult. On buy, the costs are read from the
 * catalog's nestCosts at the stored shopIndex rather than from the entry itself. When all three
 * balances cover them, the entry's type is assigned through NestSortScreen.selectNest, the costs
 * are spent and the whole screen stack is emptied.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.CostData;
import app.game.ui.panel.unit.TreasureCard;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class NestShopScreen extends Screen {
    private static NestSortScreen nestScreen;
    private static int[] goldCosts = new int[]{42000, 42000, 42000, 42000, 42000, 42000};
    private static int[] itemWidths = new int[]{192, 192, 192, 192, 192, 192};
    private static int[] itemHeights = new int[]{320, 320, 320, 320, 320, 320};
    private static int[] paddingTop = new int[]{50, 50, 50, 50, 50, 50};
    private static int[] paddingBottom = new int[]{88, 88, 88, 88, 88, 88};
    protected CostData entry;
    protected int entryType;
    /**
     * Static and overwritten by each constructor. onResult reads the catalog costs at this index,
     * so it must lie inside nestCosts.
     */
    private static int shopIndex;

    public NestShopScreen(CostData entry, int shopIndex, NestSortScreen nestScreen) {
        MusicSequencer.switchTrack(15, 0, true, true);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(3014657));
        NestShopScreen.nestScreen = nestScreen;
        NestShopScreen.shopIndex = shopIndex;
        this.entry = entry;
        this.entryType = this.entry.type;
        // entryType (type) indexes six-entry tables, so it must be 0 to 5. Sizes round down to a
        // multiple of 32, for example 200 to 192.
        int cardWidth = itemWidths[this.entryType] / 32 * 32;
        int cardHeight = itemHeights[this.entryType] / 32 * 32;
        // The card is centred in the design area and is given slot index 0.
        this.addElement(new TreasureCard((designWidth - cardWidth) / 2, (designHeight - cardHeight) / 2, entry, 0, true));
        this.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        int centerX = designWidth / 2;
        AnimatedCard closeCard;
        (closeCard = new AnimatedCard(false, 4662, designWidth, 0)).bindAction(1, 99);
        AnimatedCard cancelCard;
        (cancelCard = new AnimatedCard(false, 4677, centerX - 123, designHeight * 7 / 8)).bindAction(1, 99);
        AnimatedCard buyCard;
        (buyCard = new AnimatedCard(false, 4678, centerX + 123, designHeight * 7 / 8)).bindAction(1, 10, 1320);
        this.addElement(buyCard);
        this.addElement(cancelCard);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }

        this.onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch(result) {
        case 10:
            int firstCost = GameContext.catalog.nestCosts[shopIndex].crownCost;
            int secondCost = GameContext.catalog.nestCosts[shopIndex].rubyCost;
            int thirdCost = GameContext.catalog.nestCosts[shopIndex].sapphireCost;
            if (ServerConfig.gameData.firstCurrency >= firstCost && ServerConfig.gameData.secondCurrency >= secondCost && ServerConfig.gameData.thirdCurrency >= thirdCost) {
                // selectNest is static and assigns to the nest slot recorded by the most recent
                // NestSortScreen constructor.
                nestScreen.selectNest(this.entry.type);
                GameContext.spend(firstCost, secondCost, thirdCost, "New ellaTec shop");

                // Empties the stack, including the sort list, not only this screen.
                while(!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }

                return;
            }

            // Only the first shortfall found is reported. The final popup is reached only when the
            // first two currencies suffice, so only the third is short.
            if (firstCost > ServerConfig.gameData.firstCurrency) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                return;
            }

            if (secondCost > ServerConfig.gameData.secondCurrency) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                return;
            }

            ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
            return;
        case 100:
        case 101:
            // Results 100 and 101 come from the shortfall popups. They lead to the ShopScreen when
            // vibrationOn is false, and otherwise pop the top screen.
            if (!ServerConfig.vibrationOn) {
                ScreenManager.push(new ShopScreen());
                return;
            }

            ScreenManager.pop();
            return;
        default:
        }
    }
}
