package app.zoo.build;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.render.TextLayout;
import app.render.TextureManager;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.zoo.building.ZooShop;

/**
 * Zoo shop purchase screen for buying shop upgrades.
 * Shows cost and allows purchasing shop items with resources.
 */
public final class ZooFeedScreen extends Screen {
    private static ZooFeedScreen instance = null;
    private boolean built = false;
    private boolean purchased = false;
    private ZooShop shop;
    /**
     * Shop cost, read once at construction.
     */
    private int count;

    /**
     * Initialize shop purchase screen for a specific zoo shop.
     *
     * @param shop Target shop to purchase
     */
    public ZooFeedScreen(ZooShop shop) {
        super();

        this.shop = shop;

        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.stopAll();

        // Get shop's purchase cost
        count = this.shop.getRemainingCost();

        initLayout();
        endTransition(false);

        // Build instruction text
        String costPrompt = StringTable.getString(3604482);
        String costText = "" + count;
        String buyText = StringTable.getString(3604483);

        // Calculate layout positions
        int xPos = contentWidth / 2 - TextLayout.measureWidth(costPrompt, 1) / 2;
        // Labels sit at one, two and three fifths of the height.
        int yPos = contentHeight / 5;
        int textWidth = contentWidth * 80 / 100;
        // Lower bound for the buy label's x, keeping it inside the 80 percent band.
        int leftMargin = contentWidth * 10 / 100;

        addLabel(xPos, yPos, textWidth, 23, 0, -1, costPrompt);
        // Passing 4602 adds that icon and shifts the text by its texture offsets.
        addLabel(contentWidth / 2 - 12, yPos * 2, textWidth, 23, 0, 4602, costText);
        addLabel(Math.max(leftMargin, contentWidth / 2 - TextLayout.measureWidth(buyText, 1) / 2),
                yPos * 3, textWidth, 65536, 0, -1, buyText);

        // Add info icon
        Icon infoSprite = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(infoSprite);

        // Add navigation tower sprites
        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftSprite = new TowerSprite(false, 4677, 0, contentHeight);
        TowerSprite rightSprite = new TowerSprite(false, 4678, contentWidth, contentHeight);

        backSprite.setColor(1, 99);
        leftSprite.setColor(1, 99);
        // 10 reaches the purchase branch; 99 closes the screen through handleInput.
        rightSprite.setStateColor(1, 10, 1320);

        addElement(rightSprite);
        addElement(leftSprite);
        addElement(backSprite);

        built = true;
        purchased = false;
        // Set last, once the screen is fully built; each new screen replaces it.
        instance = this;
    }

    /**
     * Add text label with optional icon.
     *
     * @param x X position
     * @param y Y position
     * @param width Label width
     * @param colorDepth Value passed to the label
     * @param align Unused
     * @param iconId Optional icon identifier
     * @param text Label text content
     */
    private void addLabel(int x, int y, int width, int colorDepth, int align, int iconId, String text) {
        int offsetX = 0;
        int offsetY = 0;

        // -1 means text only, at the given position.
        if (iconId != -1) {
            Icon icon = new Icon(iconId, x, y);
            addElement(icon);
            offsetX = TextureManager.getOffsetX(iconId);
            offsetY = TextureManager.getOffsetY(iconId);
        }

        TextButton label = new TextButton(offsetX + x, offsetY + y, width, colorDepth, 0, text, 1);
        label.shadow = false;
        label.multiline = false;
        addElement(label);
    }

    @Override
    public final int handleInput() {
        int choice = super.handleInput();

        // purchased is set in onChoice after this test, so a purchase closes the screen on the
        // following call; onChoice still runs after a pop.
        if (choice == 99 || purchased || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }

        onChoice(choice);
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            // Case 100 is not handled, unlike in the item shop screens.
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                // Check if player can afford this purchase
                if (count <= ServiceConfig.dataSet.currentRubies) {
                    // purchased is set only after the purchase call returns.
                    shop.completeShop();
                    purchased = true;
                } else {
                    // Show insufficient funds dialog
                    ScreenManager.peek().showDialog(
                        new Dialog(null,
                            StringTable.getString(3604490),
                            4661, 101, -1, -1));
                }
                break;
        }
    }
}
