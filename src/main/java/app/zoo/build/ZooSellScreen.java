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
import app.zoo.building.ZooLotView;

/**
 * Zoo construction sale screen for converting resources to construction progress.
 * Shows remaining construction cost and allows purchasing with rubies.
 */
public final class ZooSellScreen extends Screen {
    private boolean built = false;
    private boolean purchased = false;
    private ZooLotView lotView;
    /**
     * Remaining cost, read once at construction; later changes to the lot do not update it.
     */
    private int count;

    /**
     * Initialize construction screen for a specific zoo building.
     *
     * @param lotView Target building to construct
     */
    public ZooSellScreen(ZooLotView lotView) {
        super();

        this.lotView = lotView;

        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.stopAll();

        // Get remaining construction cost
        count = this.lotView.getRemainingCost();

        initLayout();
        endTransition(false);

        // Build instruction text
        String costPrompt = StringTable.getString(3604482);
        // Decimal text of count.
        String costText = "" + count;
        String confirmText = StringTable.getString(3604485);

        // Calculate layout positions
        int xPos = contentWidth / 2 - TextLayout.measureWidth(costPrompt, 1) / 2;
        // Labels sit at one, two and three fifths of the height: 64, 128 and 192 for a height of
        // 320.
        int yPos = contentHeight / 5;
        int textWidth = contentWidth * 80 / 100;
        // The confirm label starts no further left than this 10 percent margin, matching the 80
        // percent text width.
        int leftMargin = contentWidth * 10 / 100;

        addLabel(xPos, yPos, textWidth, 23, 0, -1, costPrompt);
        // Icon 4602 is drawn at this point and the cost text is shifted by that texture's offsets.
        addLabel(contentWidth / 2 - 12, yPos * 2, textWidth, 23, 0, 4602, costText);
        addLabel(Math.max(leftMargin, contentWidth / 2 - TextLayout.measureWidth(confirmText, 1) / 2),
                yPos * 3, textWidth, 65536, 0, -1, confirmText);

        // Add info icon
        Icon infoSprite = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(infoSprite);

        // Add navigation tower sprites
        TowerSprite backSprite = new TowerSprite(false, 4662, contentWidth, 0);
        // Unlike the item screens, the choice sprites sit at the bottom corners.
        TowerSprite leftSprite = new TowerSprite(false, 4677, 0, contentHeight);
        TowerSprite rightSprite = new TowerSprite(false, 4678, contentWidth, contentHeight);

        backSprite.setColor(1, 99);
        leftSprite.setColor(1, 99);
        rightSprite.setStateColor(1, 10, 1320);

        addElement(rightSprite);
        addElement(leftSprite);
        addElement(backSprite);

        built = true;
        purchased = false;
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

        // -1 means no icon, and the text keeps the given position.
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

        // purchased is set in onChoice after this check, so the pop happens on the following call.
        if (choice == 99 || purchased || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }

        onChoice(choice);
        return choice;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            // Only 101 is handled; 100 does nothing here.
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;

            case 10:
                // Check if player can afford this
                if (count <= ServiceConfig.dataSet.currentRubies) {
                    // Construction finishes before the rebuild is requested.
                    lotView.finishConstruction();
                    ZooScreen.requestRebuild();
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
