/*
 * Shows one EllaTecShopItem on its own screen as a centred ChampionCardPanel, with back, buy and
 * close buttons. pollResult pops the screen on result 99 or a release of key 4, then passes every
 * result to onStep. On buy, onStep checks coins, rubies and sapphires against the item's three
 * costs. If all are covered, it applies the item through PenShopScreen, records the spend through
 * GameState and empties the scene stack. If not, it shows a dialog whose result opens the currency
 * shop.
 */
package app.ellatec.ui;

import app.economy.ServiceConfig;
import app.farm.ranch.GameState;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.craft.slot.ChampionCardPanel;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.EllaTecShopItem;

public final class PenShopItemScreen extends Screen2 {

    protected EllaTecShopItem item;
    /**
     * Static, so it holds the parent given to the most recently built instance. The call to
     * PenShopScreen.selectItem through it is static too, so that call uses PenShopScreen's own
     * stored penId.
     */
    private static PenShopScreen parentScreen;

    private static int[] costs = {
            65000,
            65000,
            65000,
            65000,
            65000,
            65000,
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
            40,
            40,
            40,
            40,
            40,
            40,
    };

    // ==============================================================================
    //   Constructor
    // ==============================================================================

    /**
     * Constructs the detail screen for a pen shop item.
     */
    public PenShopItemScreen(EllaTecShopItem item, PenShopScreen penShopScreen) {
        initTitledPanel(StringTable.getString(3014658));

        parentScreen = penShopScreen;

        // Remember the type
        this.item = item;

        // Get the panel width
        int panelWidth = (widths[item.penFamily] / 32) * 32;
        // Both sizes are rounded down to a multiple of 32, so 200 would give 192. penFamily must
        // be 0 to 5, or these lookups throw ArrayIndexOutOfBoundsException.
        int panelHeight = (heights[item.penFamily] / 32) * 32;

        // Add the product panel
        ChampionCardPanel productPanel = new ChampionCardPanel(
            (screenWidth - panelWidth) / 2,
            (screenHeight - panelHeight) / 2,
            item,
            true
        );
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
        // 99 is the value pollResult treats as close, so back and close both dismiss the screen.
        backButton.setPressedColor(1, 99);
        // 10 is the result that onStep handles as a purchase.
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

        // onStep has already run even when the screen was popped in this same call.
        return result;

    }

    @Override
    protected final void onStep(int result) {

        switch (result) {

            case 10:

                // Costs come from the item itself, and each must be covered by the matching
                // balance for the purchase to go through.
                int pineCost = item.coinCost;
                int rubyCost = item.rubyCost;
                int tanzaniteCost = item.sapphireCost;

                // Check for currency
                if (ServiceConfig.serviceTable.coins >= pineCost
                        && ServiceConfig.serviceTable.rubies >= rubyCost
                        && ServiceConfig.serviceTable.sapphires >= tanzaniteCost
                ) {

                    // Apply the purchase option
                    parentScreen.selectItem(item.itemId);

                    // Transact the currency
                    GameState.addShopEntry(pineCost, rubyCost, tanzaniteCost, "New ellaTec shop item");

                    // Close every screen on the stack
                    while (!SceneManager.isEmpty()) {
                        // Pops until SceneManager reports empty, so the pen shop underneath is
                        // dismissed as well.
                        SceneManager.pop();
                    }

                }

                // Insufficient currency
                else if (pineCost > ServiceConfig.serviceTable.coins) {
                    // Shortages are checked in the order coins, rubies, sapphires, and only the
                    // first one is reported. A coin shortage answers with result 100, the others
                    // with 101.
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                }

                // Insufficient currency
                else if (rubyCost > ServiceConfig.serviceTable.rubies) {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }

                // Insufficient currency
                else {
                    // Reached only when coins and rubies both suffice, so sapphires are the short
                    // balance.
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
                break;


            // Cancel pressed
            case 100:
            // Both dialog results lead here. A non-guest gets the currency ShopScreen pushed on
            // top; for a guest the top screen is popped instead.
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
