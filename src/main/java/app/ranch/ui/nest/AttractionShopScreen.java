/*
 * Shows one building as a purchase offer. When all three balances cover its price, it applies the
 * choice through the AttractionListScreen that opened it. The constructor stores the parent and
 * the list index in statics, centers a ShipPanel and adds close, back and buy cards. handleInput
 * pops on code 99 or a release of key 4 and passes the same code to onResult, which buys on code
 * 10 and answers codes 100 and 101 from its shortfall popups. Prices are read from the building
 * table entry at the stored index, not from the attraction object.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.BuildingStats;
import app.game.ui.panel.unit.ShipPanel;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class AttractionShopScreen extends Screen {

    /**
     * Static and overwritten by each constructor; onResult reads both, so a constructor must have
     * set parentScreen before a purchase.
     */
    private static AttractionListScreen parentScreen;
    private static int attractionIndex;

    private static int[] attractionPrices = new int[]{54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000, 54000};

    private static int[] attractionWidths = new int[]{210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210};

    private static int[] attractionHeights = new int[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};

    private static int[] attractionOffsets = new int[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

    private static int[] attractionSpacings = new int[]{55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55};
    protected BuildingStats attraction;
    protected int attractionId;

    public AttractionShopScreen(BuildingStats attraction, int index, AttractionListScreen parent) {
        this.initLayoutWithTitle(StringTable.getString(2555905));
        parentScreen = parent;
        attractionIndex = index;
        this.attraction = attraction;
        // attraction.typeId serves as the id. It indexes the 24-entry layout tables, so it must
        // stay below 24.
        this.attractionId = attraction.typeId;
        // 210 rounds down to 192 and 320 stays 320, so the panel is placed at ((designWidth - 192)
        // / 2, (designHeight - 320) / 2).
        int panelWidth = attractionWidths[this.attractionId] / 32 * 32;
        int panelHeight = attractionHeights[this.attractionId] / 32 * 32;
        ShipPanel attractionPanel = new ShipPanel((this.designWidth - panelWidth) / 2, (this.designHeight - panelHeight) / 2, attraction, 0, true);

        this.addElement(attractionPanel);
        ImageButton decoration = new ImageButton(4857, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
        this.addElement(decoration);
        AnimatedCard closeCard = new AnimatedCard(false, 4662, this.designWidth, 0);
        int centerX = this.designWidth / 2;
        AnimatedCard backCard = new AnimatedCard(false, 4677, centerX - 123, this.designHeight * 7 / 8);
        AnimatedCard buyCard = new AnimatedCard(false, 4678, centerX + 123, this.designHeight * 7 / 8);
        // Close and back cards carry 99, which handleInput treats as close; the buy card carries
        // 10, which onResult treats as a purchase.
        closeCard.setColor(1, 99);
        backCard.setColor(1, 99);
        buyCard.setStyle(1, 10, 1320);
        this.addElement(buyCard);
        this.addElement(backCard);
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
        switch (result) {
            case 10 -> {
                // The coin price is the entry's crownCost, and all three prices come from
                // entries[attractionIndex], the index given to the constructor.
                int coinCost = GameContext.buildingTable.entries[attractionIndex].crownCost;
                int rubyCost = GameContext.buildingTable.entries[attractionIndex].rubyCost;
                int sapphireCost = GameContext.buildingTable.entries[attractionIndex].sapphireCost;
                if (ServerConfig.gameData.coins >= coinCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
                    // The parent places or removes the attraction with typeId, depending on its
                    // own isBuying flag; only then is the purchase recorded and every screen
                    // popped.
                    parentScreen.chooseAttraction(this.attraction.typeId);
                    GameContext.recordPurchase(coinCost, rubyCost, sapphireCost, "New ellaTec attraction");

                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else if (coinCost > ServerConfig.gameData.coins) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (rubyCost > ServerConfig.gameData.rubies) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
            }

            case 100 -> ScreenManager.pop();
            // ShopScreen is pushed unless ServerConfig.vibrationOn is set, in which case this
            // screen is popped.
            case 101 -> {
                if (!ServerConfig.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
            }
        }

    }
}
