/*
 * Shows a purchase confirmation for one ShopItem: a centred preview card, an icon and three
 * sprites, two of which carry the choice codes 99 and 10 handled below. Each input pass pops this
 * screen on choice 99 or a release of key 4, then always hands the choice to onChoice. Choice 10
 * buys only when the crown, ruby and sapphire balances each cover the item's costs. A purchase
 * places the item, charges the costs and clears the whole screen stack. A shortfall opens a dialog
 * naming the first currency found short.
 */
package app.zoo.build;

import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ShopItem;
import app.input.KeyInput;
import app.ui.inventory.slot.ItemCardCompact;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.Config;

/**
 * Screen for confirming and purchasing a shop item from the zoo shop catalog.
 * Extends base screen to provide item preview and costs.
 */
public final class ShopItemScreen extends Screen {
    // Item metadata arrays indexed by shop item type
    private static int[] purchaseCaps   = { 65000, 65000, 65000, 65000, 65000, 65000, 65000 };
    /**
     * Each table has seven entries, so item.type must be 0 to 6 when the constructor reads them.
     */
    private static int[] itemWidths     = { 96, 96, 96, 96, 96, 96, 96 };
    private static int[] itemHeights    = { 160, 160, 160, 160, 160, 160, 160 };
    private static int[] itemOffsets    = { 50, 50, 50, 50, 50, 50, 50 };
    private static int[] itemSpacing    = { 45, 45, 45, 45, 45, 45, 45 };

    // Parent controller reference for cross-screen calls
    private static ShopListScreen zooController;

    protected ShopItem item;

    /**
     * Initialize shop item screen with item and parent controller.
     *
     * @param item The shop item from the catalog
     * @param zooController Parent screen for placing items
     */
    public ShopItemScreen(ShopItem item, ShopListScreen zooController) {
        initWithTitle(StringTable.getString(2949122));

        // This is a static field, so every instance shares it and the most recently built screen
        // overwrites it.
        ShopItemScreen.zooController = zooController;
        this.item = item;

        // Calculate centered item preview layout
        int previewWidth = itemWidths[item.type] / 16 * 16;
        // Integer division rounds the size down to a multiple of 16, so the 160 stored here stays
        // 160 and a value of 100 would become 96.
        int previewHeight = itemHeights[item.type] / 16 * 16;
        int originX = (contentWidth - previewWidth) / 2;
        int originY = (contentHeight - previewHeight) / 2;

        // Add item image and cost display
        addElement(new ItemCardCompact(originX, originY, item, true));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

        int centerX = contentWidth / 2;
        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftSprite = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
        TowerSprite rightSprite = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);

        backSprite.setColor(1, 99);
        leftSprite.setColor(1, 99);
        // These values, 99 on the back and left sprites and 10 here, are the choice codes that
        // handleInput and onChoice act on.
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
        // onChoice still runs after the pop above, so a choice that pops this screen is acted on
        // in the same pass.
        onChoice(choice);
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 100:
            case 101:
                // Not logged in opens the shop screen on top; otherwise this screen is popped.
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                int costCoins = item.crownCost;
                int costRubies = item.rubyCost;
                int costSapphires = item.sapphireCost;

                // Any zero cost passes its own check, so an item costing only crowns never blocks
                // on rubies or sapphires.
                if (ServiceConfig.dataSet.currentCrowns >= costCoins &&
                    ServiceConfig.dataSet.currentRubies >= costRubies &&
                    ServiceConfig.dataSet.currentSapphires >= costSapphires) {
                    ShopListScreen parent = zooController;
                    ShopListScreen.placeShopItem(item.type);

                    Config.sellItems(costCoins, costRubies, costSapphires, "New zoo shop item");

                    // Pop all screens
                    while (!ScreenManager.isEmpty()) {
                        // Popping repeats until the stack is empty, so the shop list under this
                        // screen closes too.
                        ScreenManager.pop();
                    }
                } else if (costCoins > ServiceConfig.dataSet.currentCrowns) {
                    // The chain checks crowns first, then rubies, then sapphires. With 100 crowns
                    // and 5 rubies against costs of 200 and 10, only the crown dialog appears. The
                    // dialog's 101 matches the case 101 branch above.
                    ScreenManager.peek().showDialog(
                        new Dialog(null,
                            StringTable.getString(3604489),
                            4661, 101, -1, -1));
                } else if (costRubies > ServiceConfig.dataSet.currentRubies) {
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
