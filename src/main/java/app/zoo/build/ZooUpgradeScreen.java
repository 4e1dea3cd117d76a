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
import app.zoo.building.ZooAttraction;

/**
 * Zoo building upgrade screen for converting resources to upgrade potential.
 * Shows upgrade cost and allows purchasing with rubies.
 */
public final class ZooUpgradeScreen extends Screen {
    private static ZooUpgradeScreen instance = null;
    private boolean built = false;
    private boolean purchased = false;
    private ZooAttraction building;
    /**
     * Upgrade cost, read once when the screen is built.
     */
    private int count;

    /**
     * Initialize upgrade screen for a specific zoo building.
     *
     * @param building Target building to upgrade
     */
    public ZooUpgradeScreen(ZooAttraction building) {
        super();

        this.building = building;

        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.stopAll();

        // Get building's upgrade cost
        count = this.building.computeCost();

        initLayout();
        endTransition(false);

        // Build instruction text
        String costPrompt = StringTable.getString(3604482);
        String costText = "" + count;
        String buyText = StringTable.getString(3604483);

        // Calculate layout positions
        int xPos = contentWidth / 2 - TextLayout.measureWidth(costPrompt, 1) / 2;
        // Three label rows at fifths of the height: a height of 320 gives 64, 128 and 192.
        int yPos = contentHeight / 5;
        int textWidth = contentWidth * 80 / 100;
        // Clamps the buy label so it starts no further left than 10 percent, matching the 80
        // percent text width.
        int leftMargin = contentWidth * 10 / 100;

        addLabel(xPos, yPos, textWidth, 23, 0, -1, costPrompt);
        // The cost text is shifted by icon 4602's texture offsets and drawn over that icon.
        addLabel(contentWidth / 2 - 12, yPos * 2, textWidth, 23, 0, 4602, costText);
        addLabel(Math.max(leftMargin, contentWidth / 2 - TextLayout.measureWidth(buyText, 1) / 2),
                yPos * 3, textWidth, 65536, 0, -1, buyText);

        // Add info icon
        Icon infoSprite = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(infoSprite);

        // Add navigation tower sprites
        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        TowerSprite leftSprite = new TowerSprite(false, 4677, 0, contentHeight);
        // The choice sprites sit at the bottom corners.
        TowerSprite rightSprite = new TowerSprite(false, 4678, contentWidth, contentHeight);

        backSprite.setColor(1, 99);
        leftSprite.setColor(1, 99);
        rightSprite.setStateColor(1, 10, 1320);

        addElement(rightSprite);
        addElement(leftSprite);
        addElement(backSprite);

        built = true;
        purchased = false;
        // Assigned after every element is added, so it points at the latest fully built screen.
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

        // -1 skips the icon and leaves the offsets at zero.
        if (iconId != -1) {
            Icon icon = new Icon(iconId, x, y);
            addElement(icon);
            offsetX = TextureManager.getOffsetX(iconId);
            offsetY = TextureManager.getOffsetY(iconId);
        }

        // align is ignored; 0 is always passed.
        TextButton label = new TextButton(offsetX + x, offsetY + y, width, colorDepth, 0, text, 1);
        label.shadow = false;
        label.multiline = false;
        addElement(label);
    }

    @Override
    public final int handleInput() {
        int choice = super.handleInput();

        // purchased is set by onChoice after this test, so the close comes on the next call.
        if (choice == 99 || purchased || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }

        onChoice(choice);
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            // 101 matches the code the shortfall dialog is built with; 100 is not handled.
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                // Check if player can afford this upgrade
                if (count <= ServiceConfig.dataSet.currentRubies) {
                    building.finishAttraction();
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
