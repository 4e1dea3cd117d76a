/*
 * Detail screen for one ranch ShopEntry: a centred TroopCardPanel with back, buy and close
 * buttons. The constructor stores the parent RanchShopScreen and a shop index in static fields,
 * which onStep reads later. On buy, onStep takes the three costs from
 * GameState.shopData.shopEntries at that index. If coins, rubies and sapphires all cover them, it
 * selects the entry's type through RanchShopScreen, records the spend and empties the scene stack;
 * otherwise a dialog offers the currency shop.
 */
package app.ellatec.ui;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.TroopCardPanel;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.ShopEntry;

public final class ShopItemScreen extends Screen2 {

    protected int itemType;
    protected ShopEntry item;
    /**
     * Both static fields hold the values from the most recently built instance, not per-instance
     * state.
     */
    private static RanchShopScreen ranchScreen;
    private static int shopIndex;

    private static int[] costs = {
            42000,
            42000,
            42000,
            42000,
            42000,
            42000,
    };
    private static int[] widths = {
            192,
            192,
            192,
            192,
            192,
            192,
    };
    private static int[] heights = {
            320,
            320,
            320,
            320,
            320,
            320,
    };
    private static int[] slotCounts = {
            50,
            50,
            50,
            50,
            50,
            50,
    };
    private static int[] rowHeights = {
            88,
            88,
            88,
            88,
            88,
            88,
    };

    // ==============================================================================
    //   Constructor
    // ==============================================================================

    /**
     * Constructs the detail screen for a ranch shop entry.
     */
    public ShopItemScreen(ShopEntry item, int shopIndex0, RanchShopScreen ranchShopScreen) {

        // Play the music
        MusicPlayer.switchTrack(15, 0, true, true);
        MusicPlayer.rewind();

        initTitledPanel(StringTable.getString(3014657));

        ranchScreen = ranchShopScreen;
        shopIndex = shopIndex0;

        // Remember the itemType
        this.item = item;
        // typeIndex indexes the widths and heights arrays, so it must be 0 to 5.
        this.itemType = item.typeIndex;

        // Get the panel width
        int panelWidth = (widths[itemType] / 32) * 32;
        // Sizes are rounded down to a multiple of 32 before centring. With the 192 by 320 entries,
        // the panel sits at (screenWidth - 192) / 2, (screenHeight - 320) / 2.
        int panelHeight = (heights[itemType] / 32) * 32;

        // Add the product panel
        TroopCardPanel productPanel = new TroopCardPanel(
                (screenWidth - panelWidth) / 2,
                (screenHeight - panelHeight) / 2,
                item, 0, true);

        addElement(productPanel);


        // Create the wallpaper
        final SpriteButton paper = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        addElement(paper);

        // Establish center
        int centerX = screenWidth / 2;

        // Create action buttons
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        StateButton backButton = new StateButton(false, 4677, centerX - 123, screenHeight * 7 / 8);
        StateButton buyButton = new StateButton(false, 4678, centerX + 123, screenHeight * 7 / 8);

        // Configure the button actions
        closeButton.setPressedColor(1, 99);
        backButton.setPressedColor(1, 99);
        // Back and close report 99, which pollResult treats as close. Buy reports 10, the purchase
        // case in onStep.
        buyButton.setStateColor(1, 10, 1320);

        // Add the product buttons to the screen
        addElement(buyButton);
        addElement(backButton);
        addElement(closeButton);

    }


    @Override
    public final int pollResult() {

        // Get the current result
        int result = super.pollResult();

        // Check for close result
        if (result == 99 || KeyInput.isReleased(4)) {

            // Remove the screen from the stack
            SceneManager.pop();

        }

        // Perform related actions
        onStep(result);

        // onStep has already run, even when the screen was popped in this same call.
        return result;

    }

    @Override
    protected final void onStep(int result) {

        switch (result) {

            case 10:

                // Costs are read from the catalog entry at shopIndex, not from item, so callers
                // must pass the index of the entry being shown.
                int canalCost = GameState.shopData.shopEntries[shopIndex].coinCost;
                int oasisCost = GameState.shopData.shopEntries[shopIndex].rubyCost;
                int bankCost = GameState.shopData.shopEntries[shopIndex].sapphireCost;


                // Check for currency
                if (ServiceConfig.serviceTable.coins >= canalCost
                        && ServiceConfig.serviceTable.rubies >= oasisCost
                        && ServiceConfig.serviceTable.sapphires >= bankCost
                ) {

                    // Apply the purchase option
                    ranchScreen.selectPen(item.typeIndex);

                    // Transact the currency
                    GameState.addShopEntry(canalCost, oasisCost, bankCost, "New ellaTec shop");


                    // Close every screen on the stack
                    while (!SceneManager.isEmpty()) {
                        // Pops until the stack is empty, so the ranch shop underneath closes too.
                        SceneManager.pop();
                    }

                }

                // Insufficient currency
                else if (canalCost > ServiceConfig.serviceTable.coins) {
                    // Only the first shortage is reported, checked in the order coins, rubies,
                    // sapphires. A coin shortage returns 100, the others 101.
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                }

                // Insufficient currency
                else if (oasisCost > ServiceConfig.serviceTable.rubies) {

                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }

                // Insufficient currency
                else {
                    // Reached when coins and rubies both suffice, so sapphires are the short
                    // balance.
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
                break;


            // Cancel pressed
            case 100:
            // For a non-guest, both dialog results push the currency ShopScreen. For a guest, they
            // pop the top screen.
            case 101:

                // Go to the buy currency screen
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;

        }

    }

}
