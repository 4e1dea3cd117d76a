package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.ItemInfo;
import app.game.ui.panel.unit.MonsterPanel;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

/**
 * Shows one item centred with reject and confirm buttons. Confirming spends coins, food and water
 * and places the item.
 */
public final class RanchItemPlacementScreen extends Screen {

    /**
     * Static and replaced by every new placement screen.
     */
    private static RanchInventoryScreen parentScreen;

    private static int[] timeCosts = {
        50000, 50000, 40000, 34000, 35000,
        42000, 45000, 42000, 44000, 50000,
        40000, 50000, 50000, 50000, 50000
    };
    private static int[] widthTable  = {192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] heightTable = {192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] xOffsets    = {50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] yOffsets    = {90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50};

    protected ItemInfo item;
    protected int itemType;

    public RanchItemPlacementScreen(ItemInfo item, RanchInventoryScreen parent) {
        String title = StringTable.getString(3604487);
        initLayoutWithTitle(title);
        parentScreen = parent;
        this.item = item;
        this.itemType = item.itemId;

        // Indexed by itemId, so itemId must be 0..20. Sizes are rounded down to a multiple of 32,
        // e.g. 200 becomes 192, and 192 stays as it is.
        int alignedWidth = widthTable[itemType] / 32 * 32;
        int alignedHeight = heightTable[itemType] / 32 * 32;
        MonsterPanel preview = new MonsterPanel((designWidth - alignedWidth) / 2,
                (designHeight - alignedHeight) / 2, item, true);
        addElement(preview);

        ImageButton closeBtn = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(closeBtn);

        int centerX = designWidth / 2;
        AnimatedCard header = new AnimatedCard(false, 4662, designWidth, 0);
        AnimatedCard rejectBtn = new AnimatedCard(false, 4677, centerX - 123, designHeight * 7 / 8);
        AnimatedCard confirmBtn = new AnimatedCard(false, 4678, centerX + 123, designHeight * 7 / 8);
        header.setColor(1, 99);
        rejectBtn.setColor(1, 99);
        // The 10 given here matches case 10 in onResult, the confirm path.
        confirmBtn.setStyle(1, 10, 1320);

        addElement(confirmBtn);
        addElement(rejectBtn);
        addElement(header);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        // Runs every frame with whatever result came back, including 0 and after a pop.
        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 10:
                int rubyCost = item.costRuby;
                int foodCost = item.costSapphire;
                int waterCost = item.crownPayment;
                // All three balances must cover their costs before anything is sent.
                if (ServerConfig.gameData.coins >= rubyCost &&
                    ServerConfig.gameData.food >= foodCost &&
                    ServerConfig.gameData.water >= waterCost) {
                    RanchInventoryScreen.sendPlacement(item.costCrown, foodCost, waterCost);
                    GameContext.logEvent(rubyCost, foodCost, waterCost, "New ellaTec item");
                    // Clears the whole screen stack, returning past the inventory screen as well.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else if (rubyCost > ServerConfig.gameData.coins) {
                    Popup popup = new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                } else if (foodCost > ServerConfig.gameData.food) {
                    Popup popup = new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                } else {
                    Popup popup = new Popup(null, StringTable.getString(3604491), 4661, 101, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                }
                break;
            // Opens the shop unless vibrationOn is set, in which case the screen is popped
            // instead.
            case 100:
            case 101:
                if (!ServerConfig.vibrationOn) {
                    ShopScreen shop = new ShopScreen();
                    ScreenManager.push(shop);
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
