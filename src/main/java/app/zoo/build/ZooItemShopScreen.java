package app.zoo.build;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ZooCounters;
import app.input.KeyInput;
import app.ui.inventory.slot.ItemDetailSlot;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

/**
 * Screen for confirming and purchasing a zoo item from the catalog.
 * Extends base screen to provide item preview and cost confirmation.
 */
public final class ZooItemShopScreen extends Screen {
    /**
     * Static, so every new screen replaces it for all instances.
     */
    private static ZooItemListScreen itemScreen; // Parent controller reference
    // Item metadata arrays indexed by item type
    private static int[] itemPrices = { 50000, 50000, 40000, 34000, 35000, 42000, 45000, 42000, 44000, 50000, 40000, 50000, 50000, 50000, 50000, 50000 };
    /**
     * itemType indexes these 22-entry width and height tables, so type must be 0 to 21;
     * itemPrices holds only 16 entries.
     */
    private static int[] itemWidths = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
    private static int[] itemHeights = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
    private static int[] itemLevels = { 50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int[] itemCapacities = { 90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50, 90 };

    protected ZooCounters item;
    protected int itemType;

    /**
     * Initialize shop confirmation screen with item and parent reference.
     *
     * @param item The zoo item from the catalog
     * @param parent Parent screen for placing items
     */
    public ZooItemShopScreen(ZooCounters item, ZooItemListScreen parent) {
        initWithTitle(StringTable.getString(3604487));

        itemScreen = parent;
        this.item = item;
        // type is the field the list screen matched against its cellZ.
        itemType = item.type;

        // Calculate centered item preview layout
        int itemWidth = itemWidths[itemType] / 16 * 16;
        // 96 is already a multiple of 16, so rounding leaves the preview at 96 and centered.
        int itemHeight = itemHeights[itemType] / 16 * 16;
        int centerX = (contentWidth - itemWidth) / 2;
        int centerY = (contentHeight - itemHeight) / 2;

        // Add item preview and cost display
        addElement(new ItemDetailSlot(centerX, centerY, item, true));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

        int xPos = contentWidth / 2;
        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftSprite = new TowerSprite(false, 4677, xPos - 60, contentHeight * 7 / 8);
        TowerSprite rightSprite = new TowerSprite(false, 4678, xPos + 60, contentHeight * 7 / 8);

        backSprite.setColor(1, 99);
        leftSprite.setColor(1, 99);
        // 99 closes the screen through handleInput; 10 triggers the purchase branch in onChoice.
        rightSprite.setStateColor(1, 10, 1320);

        addElement(rightSprite);
        addElement(leftSprite);
        addElement(backSprite);
    }

    @Override
    public final int handleInput() {
        int choice = super.handleInput();
        if (choice == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        // Runs even after the pop above, with the same choice.
        onChoice(choice);
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 100:
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                // Costs come from crownCost, rubyCost and sapphireCost; the list screen
                // sorts by the first two ascending.
                int coins = item.crownCost;
                int rubies = item.rubyCost;
                int sapphires = item.sapphireCost;

                if (ServiceConfig.dataSet.currentCrowns >= coins &&
                    ServiceConfig.dataSet.currentRubies >= rubies &&
                    ServiceConfig.dataSet.currentSapphires >= sapphires) {
                    ZooItemListScreen parent = itemScreen;
                    // Passes item.featureId as the placed type and the ruby cost as z, at the lot
                    // stored by the last list screen built.
                    ZooItemListScreen.placeItem(item.featureId, rubies);

                    Config.sellItems(coins, rubies, sapphires, "New zoo item");

                    // Pop all screens
                    while (!ScreenManager.isEmpty()) {
                        // Empties the whole stack, not just this screen.
                        ScreenManager.pop();
                    }
                } else if (coins > ServiceConfig.dataSet.currentCrowns) {
                    ScreenManager.peek().showDialog(
                        new Dialog(null,
                            StringTable.getString(3604489),
                            4661, 101, -1, -1));
                } else if (rubies > ServiceConfig.dataSet.currentRubies) {
                    ScreenManager.peek().showDialog(
                        new Dialog(null,
                            StringTable.getString(3604490),
                            4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showDialog(
                        new Dialog(null,
                            StringTable.getString(3604491),
                            4661, 101, -1, -1));
                }
        }
    }
}
