package app.ellatec.ui;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.farm.ranch.RanchAttraction;
import app.font.Effects;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

/**
 * Confirms spending rubies to finish a ranch attraction. It follows the same layout and flow as
 * the purchase confirmation but requests no grid rebuild.
 */
public final class ConfirmSaleScreen extends Screen2 {

    // ================================================================================
    //   Constructor
    // ================================================================================

    /**
     * Creates a new instance of the confirm sale screen.
     */
    public ConfirmSaleScreen(RanchAttraction purchase) {

        // cache the result obj
        this.purchaseHandler = purchase;

        // Set the music
        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.rewind();

        // Get the no. of rubies for this action
        this.cost = purchaseHandler.getRemainingTime();

        initPanel();
        setBusy(false);

        String string1 = StringTable.getString(3604482);
        // cost is the attraction's getRemainingTime value used directly as a ruby count, shown as
        // plain digits.
        String string2 = "" + cost;
        String string4 = StringTable.getString(3604483);


        int string1X = screenWidth / 2 - FontTable.measureText(string1, 1) / 2;

        // Rows sit at one, two and three fifths of the height, so a 480-tall screen gives 96, 192
        // and 288.
        int string1LiftY = screenHeight / 5;

        int maxWidth = screenWidth * 80 / 100;
        int string4Wrap = screenWidth * 10 / 100;


        addLabel(string1X, string1LiftY, maxWidth, 46, 0, -1, string1);
        // The cost row starts 24 left of centre beside icon 4602, with the text shifted by that
        // icon's offsets.
        addLabel(screenWidth / 2 - 24, string1LiftY * 2, maxWidth, 46, 0, 4602, string2);
        // The x position is clamped to at least 10% of the width. Example: width 800 with text 900
        // wide gives -50, which becomes 80.
        addLabel(
                Math.max(
                        string4Wrap,
                        screenWidth / 2 - FontTable.measureText(string4, 1) / 2),
                string1LiftY * 3,
                maxWidth,
                65536,
                0,
                -1,
                string4);

        // Create the wallpaper
        final SpriteButton paper = new SpriteButton(4857, screenWidth + screenWidth / 16 , screenHeight / 2, false);
        addElement(paper);


        // Back sits at the bottom-left corner and buy at the bottom-right.
        int buttonY = screenHeight;
        int backX = 0;
        int buyX = screenWidth;

        // Create action buttons
        StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
        StateButton backButton = new StateButton(false, 4677, backX, buttonY);
        StateButton buyButton = new StateButton(false, 4678, buyX, buttonY);

        // Configure the button actions
        closeButton.setPressedColor(1, 99);
        backButton.setPressedColor(1, 99);
        buyButton.setStateColor(1, 10, 1320);

        // Manually add the buttons to the screen
        addElement(buyButton);
        addElement(backButton);
        addElement(closeButton);


        // Set the conditions
        closed = true;
        done = false;

        // Always refers to the most recently constructed sale screen.
        instance = this;
    }

    /**
     * An icon of -1 means text only. Otherwise the sprite goes at (x, y) and the text moves by
     * that icon's offsets.
     */
    private void addLabel(int x, int y, int width, int height, int offset, int icon, String text) {


        // Draw an icon
        int iconLiftX = 0;
        int iconLiftY = 0;

        // Add the icon, when an icon is selected/supplied
        if (icon != -1) {
            addElement(new SpriteButton(icon, x, y));
            iconLiftX = Effects.iconOffsetX(icon);
            iconLiftY = Effects.iconOffsetY(icon);
        }

        // Create the text
        TextButton title = new TextButton(x + iconLiftX, y + iconLiftY, width, height, 0, text, 1);
        title.shadow = false;
        title.centered = false;

        // Add to panel
        addElement(title);
    }

    /**
     * Once done is set, the screen pops on the next poll, before onStep runs for that result.
     */
    @Override
    public final int pollResult() {

        // Capture the result
        int result = super.pollResult();

        // Check for close result
        if (result == 99 || done || KeyInput.isReleased(4)) {

            // Remove this screen from the stack
            SceneManager.pop();

        }

        // Perform related actions
        onStep(result);

        return result;
    }

    @Override
    protected final void onStep(int result) {

        // Action the selected result
        switch (result) {

            // User pressed buy
            case 10:

                // Check if we have rubies
                if (cost <= ServiceConfig.serviceTable.rubies) {

                    // Only rubies are checked, and an exact balance is enough. Unlike the purchase
                    // screen, no grid rebuild is requested.
                    purchaseHandler.finishAttraction();

                    // Close this screen on the next poll
                    done = true;

                }

                // Show the insufficient rubies dialog
                else {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;


            // Result 101 comes from the insufficient-rubies dialog. Guests get a pop instead of
            // the currency shop.
            case 101:

                // Go to the buy rubies screen
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;

        }

    }

    // ================================================================================
    //   Attributes
    // ================================================================================
    private int cost;
    private RanchAttraction purchaseHandler;
    private boolean closed = false;
    private boolean done = false;

    private static ConfirmSaleScreen instance = null;

}
