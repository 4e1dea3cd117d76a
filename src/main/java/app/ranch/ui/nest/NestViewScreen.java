/*
 * Previews one nest type and lets the player buy it: it shows an ItemPanel built from a preview
 * FlagData and offers buy, cancel and close cards. On buy, the nest's crown, ruby and sapphire
 * costs from the catalog's nestStats are checked against the three balances. If all suffice, a
 * create-nest request is submitted, a new non-preview FlagData is appended to the ranch's nests,
 * the costs are spent and only this screen is popped. Shortfalls show popups with code 100 or 101,
 * which onResult handles by opening the ShopScreen or popping.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.FlagData;
import app.game.soap.StatData;
import app.game.ui.panel.unit.ItemPanel;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class NestViewScreen extends Screen {
    protected int nestType;
    protected StatData nestStats;

    public NestViewScreen(int nestType) {
        this.nestType = nestType;
        // nestType indexes the catalog's nestStats, so it must be a valid index there.
        this.nestStats = GameContext.catalog.nestStats[nestType];
        this.initLayoutWithTitle(StringTable.getString(2883587));
        FlagData flag = new FlagData();
        flag.nestNr = (short)nestType;
        flag.preview = true;
        // The preview flag carries no animal or attraction; both are set to -1.
        flag.animalType = flag.attractionNr = -1;
        Vector2i position;
        // The panel is centred using ItemPanel.getOffsetY for the horizontal span and
        // getPanelWidth for the vertical one.
        this.addElement(new ItemPanel((position = new Vector2i((designWidth - ItemPanel.getOffsetY()) / 2, (designHeight - ItemPanel.getPanelWidth()) / 2)).x, position.y, 0, flag, null, true));
        this.addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
        int centerX = designWidth / 2;
        AnimatedCard cancelCard;
        (cancelCard = new AnimatedCard(false, 4677, centerX - 123, designHeight * 7 / 8)).bindAction(1, 99);
        AnimatedCard buyCard;
        (buyCard = new AnimatedCard(false, 4678, centerX + 123, designHeight * 7 / 8)).bindAction(1, 10, 1320);
        this.addElement(buyCard);
        this.addElement(cancelCard);
        AnimatedCard closeCard;
        (closeCard = new AnimatedCard(false, 4662, designWidth, 0)).bindAction(1, 99);
        this.addElement(closeCard);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // Popping happens before onResult sees the same result.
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
            int firstCost = this.nestStats.crownCost;
            int secondCost = this.nestStats.rubyCost;
            int thirdCost = this.nestStats.sapphireCost;
            if (ServerConfig.gameData.firstCurrency >= firstCost && ServerConfig.gameData.secondCurrency >= secondCost && ServerConfig.gameData.thirdCurrency >= thirdCost) {
                // The request is sent before the local nests are updated and before the costs are
                // spent.
                CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.createNestRequest(ServerConfig.gameData.session, (short)this.nestType));
                FlagData flag;
                (flag = new FlagData()).nestNr = (short)this.nestType;
                flag.animalType = flag.attractionNr = -1;
                flag.preview = false;
                FlagData[] nests;
                // Grows the nests array by one. With three nests, a four-slot array receives the
                // old three and the new flag goes at index 3.
                System.arraycopy(GameContext.ranch.nests, 0, nests = new FlagData[GameContext.ranch.nests.length + 1], 0, GameContext.ranch.nests.length);
                nests[GameContext.ranch.nests.length] = flag;
                GameContext.ranch.nests = nests;
                GameContext.spend(firstCost, secondCost, thirdCost, "New ellaTec nest");
                GameState2.refresh();
                // Pops only this screen, unlike the shop screens, which empty the stack.
                ScreenManager.pop();
                return;
            }

            // Reports only the first shortfall found. The last popup appears when only the third
            // currency is short.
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
            // When vibrationOn is false the shortfall codes open the ShopScreen; otherwise the top
            // screen is popped.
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
