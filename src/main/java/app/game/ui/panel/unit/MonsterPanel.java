package app.game.ui.panel.unit;

import app.core.game.GameContext;
import app.core.game.RanchAnimal;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.ItemInfo;
import app.media.Sprite;
import app.ranch.ui.nest.RanchInventoryScreen;
import app.ranch.ui.nest.RanchItemPlacementScreen;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Card for one ItemInfo: a sprite with a lock overlay and, until owned, its prices. Selecting it
 * places the item, refuses, or opens the placement screen.
 */
public final class MonsterPanel extends Widget {

    // ===================================
    // Configuration Variables
    // ===================================

    /**
     * The horizontal space added beside the character image
     */
    private static int PANEL_MARGIN = 255;
    /**
     * The height of the character card
     */
    private static int CARD_HEIGHT = 200;

    private static int SIZE_5 = 50;

    /**
     * MODEL_ALPHA has 15 entries and the other tables 21, so type must stay below 15.
     */
    private static int[] MODEL_ALPHA = {50000, 50000, 40000, 34000, 35000,
            42000, 45000, 42000, 44000, 50000,
            40000, 50000, 50000, 50000, 50000};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] itemWidth = {192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] itemHeight = {192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192, 192, 192, 192, 192,
            192};

    /**
     * The x coordinate viewing window into the character frame
     */
    private static int[] viewX = {50, 50, 45, 45, 45,
            55, 45, 55, 50, 50,
            50, 50, 50, 50, 50,
            50, 50, 50, 50, 50,
            50};

    /**
     * The y coordinate viewing window into the character
     */
    private static int[] viewY = {90, 90, 75, 80, 75,
            80, 75, 65, 85, 85,
            85, 60, 80, 80, 90,
            90, 90, 90, 80, 50,
            50};

    private int typeId;
    private int variant;

    /**
     * Whether to hide the cadre or not
     */
    private boolean frameHidden;

    /**
     * Shared with the static getters, so the halving runs once per class.
     */
    static private boolean staticInit = false;

    // ===================================
    // Instance Variables
    // ===================================

    /**
     * The character data
     */
    protected ItemInfo unitData;
    protected boolean locked;


    // ===================================
    // Class Methods
    // ===================================

    /**
     * Creates a new monster panel
     *
     * @param x        The horizontal position to draw the buttons
     * @param y        The vertical position to draw the buttons
     * @param unitData The Item stats
     * @param cadre    Whether to hide the cadre or not
     */
    public MonsterPanel(int x, int y, ItemInfo unitData, boolean cadre) {

        super(x, y);

        // Scale
        scaleForDisplay();

        this.setWidth(PANEL_MARGIN);
        this.setHeight(CARD_HEIGHT);

        // The type index
        this.typeId = unitData.type;

        // The variant index
        this.variant = unitData.featureId;

        // We store this so we can easily flip the frame on and off
        frameHidden = cadre;

        // Remember our unit
        this.unitData = unitData;

        // Locked when unlockLevel exceeds the level reached at the current tuning distance.
        this.locked = unitData.unlockLevel > CurrencyLedger.getLevelForDistance(GameContext.tables.tuning.distance);

        // 192 is a multiple of 32, so every frame is 192 by 192.
        int w = 32 * (itemWidth[typeId] / 32);
        int h = 32 * (itemHeight[typeId] / 32);

        AlignedTile frame = new AlignedTile(1, 0, 0, w, h);
        this.setWidth(PANEL_MARGIN + w);

        // Ownership is read once here. update calls countOwned again at selection time.
        int owned = GameContext.countOwned(this.unitData) > 0 ? 1 : 0;

        // Get our character image
        Sprite m = new Sprite(RanchAnimal.animalSpriteIds[typeId][variant]);
        m.setTarget(w, h);
        m.setCurrentPosition(w / 2, h);

        if (!frameHidden) {
            SimpleButton cadre2 = new SimpleButton(0, 0, w, h);
            cadre2.setColor(1, 1);
            frame.addChild(cadre2);
        }

        // Per-type placement, for example type 3 at 45% of 192 = 86 across and 80% of 192 = 153
        // down.
        Widget mw = new ModelWidget(m, viewX[typeId] * w / 100, viewY[typeId] * h / 100, false);
        mw.opacity = MODEL_ALPHA[typeId];
        frame.addChild(mw);

        // The marker sprite is anchored at the frame's lower right corner (w, h).
        if (unitData.isNew)
            frame.addChild(new ModelWidget(new Sprite((short) 14568), w, h, false));

        // We cant buy this one yet
        if (locked) {
            frame.addChild(new AlignedTile(1, 0, 0, w, h));

            TextDrawer.drawPercentLabel(frame, w - 16 * 3, h - 24 * 2, 4710, unitData.unlockLevel);
        }

        addChild(frame);

        // Prices are shown only for items not yet owned.
        if (owned == 0) {
            // Add label
            int gap = SIZE_5 / 5, offset = 0;

            // Labels start at w + gap, right of the frame's right edge, as on the other cards.
            if (unitData.crownCost > 0) {
                TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, unitData.crownCost);
                offset += SIZE_5 + gap + gap;

            } else {
                offset += gap;
            }

            if (unitData.rubyCost > 0) {
                TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, unitData.rubyCost);
                offset += SIZE_5 + gap;

            }

            if (unitData.sapphireCost > 0) {
                TextDrawer.drawNumberLabel(this, w + gap, offset, 4601, unitData.sapphireCost);
                offset += SIZE_5 + gap;

            }

            // Unlike the other cards, the percent label is skipped when buildTime is 0.
            if (unitData.buildTime > 0)
                TextDrawer.drawPercentLabel(this, w + gap, offset, 4606, unitData.buildTime);
        }
    }

    public static int getOffsetY() {

        scaleForDisplay();

        return PANEL_MARGIN;
    }

    public static int getPanelWidth() {

        scaleForDisplay();

        return CARD_HEIGHT;
    }

    /**
     * Integer halving: 255 becomes 127, 200 becomes 100 and 50 becomes 25.
     */
    private static void scaleForDisplay() {

        if (!staticInit) {
            staticInit = true;

            if (ServerConfig.tutorialDone) {
                PANEL_MARGIN /= 2;
                CARD_HEIGHT /= 2;
                SIZE_5 /= 2;
            }
        }
    }

    /**
     * Allows us to do our custom command
     */
    @Override
    public final int update() {

        // The top screen must be a RanchInventoryScreen. The cast runs on every selection, even
        // when the selection leads elsewhere.
        int type;

        // Call the base class for common command handling
        type = super.update();

        // A character has been selected
        if (type == 1) {

            // Get our list screen
            RanchInventoryScreen listScreen = (RanchInventoryScreen) ScreenManager.peek();

            // transfer or send
            if (GameContext.countOwned(unitData) > 0) {
                // Owned items are sent for placement first, and only then is every screen popped.
                RanchInventoryScreen.sendPlacement(unitData.featureId, unitData.rubyCost, unitData.sapphireCost);

                // Clear the screen stack
                while (!ScreenManager.isEmpty())
                    ScreenManager.pop();

            } else if (locked) {
                // We can't buy this one
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424842), 4661, -1));

            } else {
                ScreenManager.push(new RanchItemPlacementScreen(unitData, listScreen));
            }
        }

        return type;
    }
}
