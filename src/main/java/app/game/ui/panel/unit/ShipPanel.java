package app.game.ui.panel.unit;

import app.core.game.GameContext;
import app.core.game.RanchLot;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.Animal;
import app.game.soap.BuildingStats;
import app.media.Sprite;
import app.ranch.ui.nest.AttractionListScreen;
import app.ranch.ui.nest.AttractionShopScreen;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Card for a building type. It shows a lock overlay and refuses purchase while the building's
 * level is above the player's.
 */
public final class ShipPanel extends Widget {

    // ===================================
    // Configuration Variables
    // ===================================

    /**
     * The horizontal space added beside the character image
     */
    private static int PANEL_MARGIN = 110;
    /**
     * The height of the character card
     */
    private static int CARD_HEIGHT = 200;

    /**
     * Computed from the unscaled CARD_HEIGHT at class load (200 / 4 = 50). scaleForDisplay halves
     * it separately to 25.
     */
    private static int SIZE_5 = CARD_HEIGHT / 4;

    /**
     * MODEL_ALPHA has 17 entries and the other tables 24, so buildData.typeId must stay below 17.
     */
    private static int[] MODEL_ALPHA = {54000, 54000, 54000, 54000, 54000,
            54000, 54000, 54000, 54000, 54000,
            54000, 54000, 54000, 54000, 54000,
            54000, 54000};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] itemWidth = {210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210, 210,
            210, 210, 210, 210, 210, 210, 210, 210, 210,
            210};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] itemHeight = {320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
            320, 320, 320, 320, 320, 320, 320, 320, 320,
            320};

    /**
     * The x coordinate viewing window into the character frame
     */
    private static int[] viewX = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
            48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

    /**
     * The y coordinate viewing window into the character
     */
    private static int[] viewY = {55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55,
            55, 55, 55, 55, 55, 55, 55, 55, 55, 55};

    /**
     * The index for this unit panel
     */
    private int typeId;

    /**
     * Whether to hide the cadre or not
     */
    private boolean frameHidden;

    /**
     * Shared by the constructor and the static getters, so the halving happens exactly once,
     * whichever of them runs first.
     */
    static private boolean staticInit = false;

    // ===================================
    // Instance Variables
    // ===================================

    /**
     * The character data
     */
    protected BuildingStats unitData;

    /**
     * Some character related data
     */
    protected int typeIndex;
    protected int variant;
    protected boolean locked;


    // ===================================
    // Class Methods
    // ===================================

    /**
     * Creates a new attraction panel
     *
     * @param x         The horizontal position to draw the buttons
     * @param y         The vertical position to draw the buttons
     * @param buildData The Building stats
     * @param index     The variant index
     * @param cadre     Whether to hide the cadre or not
     */
    public ShipPanel(int x, int y, BuildingStats buildData, int index, boolean cadre) {

        super(x, y);

        // Scale
        scaleForDisplay();

        this.setWidth(PANEL_MARGIN);
        this.setHeight(CARD_HEIGHT);

        // typeId and typeIndex both come from buildData.typeId. typeId is what update hands to the
        // shop screen.
        typeId = buildData.typeId;

        // We store this so we can easily flip the frame on and off
        frameHidden = cadre;

        // Remember our unit
        this.unitData = buildData;

        // Determine the type index and the variant
        this.typeIndex = buildData.typeId;
        this.variant = index;

        // Locked when the building's level is above the level reached at the current tuning
        // distance.
        this.locked = buildData.level > CurrencyLedger.getLevelForDistance(GameContext.tables.tuning.distance);

        // 210 rounds down to 192 and 320 stays 320. getScaledWidth yields the same width.
        int w = 32 * (itemWidth[typeIndex] / 32);
        int h = 32 * (itemHeight[typeIndex] / 32);

        AlignedTile frame = new AlignedTile(1, 0, 0, w, h);
        this.setWidth(PANEL_MARGIN + w);

        // Get our character image
        Sprite m = new Sprite(RanchLot.frameData[typeIndex][0][0]);
        m.setTarget(w, h);
        m.setCurrentPosition(w / 2, h);
        m.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));

        if (!frameHidden) {
            SimpleButton cadre2 = new SimpleButton(0, 0, w, h);
            cadre2.setColor(1, 1);
            frame.addChild(cadre2);
        }

        // For example, 48% of 192 is 92 and 55% of 320 is 176.
        Widget mw = new ModelWidget(m, viewX[typeIndex] * w / 100, viewY[typeIndex] * h / 100, false);
        mw.opacity = MODEL_ALPHA[typeIndex];
        frame.addChild(mw);

        // The overlay follows the sprite among the frame's children. The required level is placed
        // 48 pixels in from the right and bottom edges.
        if (locked) {
            frame.addChild(new AlignedTile(1, 0, 0, w, h));

            TextDrawer.drawPercentLabel(frame, w - 16 * 3, h - 24 * 2, 4710, unitData.level);
        }

        addChild(frame);

        // The first catalog animal whose typeId equals buildData.typeId supplies the bonus labels
        // below.
        Animal uid = null;

        // Get the ui data
        for (int i = 0; i < GameContext.catalog.animals.length; i++) {
            if (GameContext.catalog.animals[i].typeId == buildData.typeId) {
                uid = GameContext.catalog.animals[i];
                break;
            }
        }

        // Add label
        int gap = SIZE_5 / 5, offset = 0;

        // Same stacking as the animal card: the crown, ruby and sapphire costs take their icons,
        // and duration takes the percent slot.
        if (buildData.crownCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, buildData.crownCost);
            offset += SIZE_5 + gap + gap;

        } else {
            offset += gap;
        }

        if (buildData.rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, buildData.rubyCost);
            offset += SIZE_5 + gap;

        }

        if (buildData.sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, w + gap, offset, 4601, buildData.sapphireCost);
            offset += SIZE_5 + gap;

        }

        TextDrawer.drawPercentLabel(this, w + gap, offset, 4606, buildData.duration);

        // bottom
        int bgap = h - (SIZE_5 + gap);

        // hudlabel
        TextDrawer.drawPercentLabel(this, gap, bgap, 4630, buildData.payoutTime);
        // Capacity always occupies the lowest slot, so the bonuses start one step higher.
        bgap -= SIZE_5 + gap;

        if (uid.bonusA > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4605, uid.bonusA);
            bgap -= SIZE_5 + gap;

        }

        if (uid.bonusB > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4604, uid.bonusB);
            bgap -= SIZE_5 + gap;
        }

        if (uid.bonusC > 0) {
            TextDrawer.drawNumberLabel(this, gap, bgap, 4601, uid.bonusC);
            bgap -= SIZE_5 + gap;

        }

    }

    /**
     * Gets the character image width
     */
    public static int getScaledWidth(int index) {

        // Matches the constructor's frame width, for example 210 / 32 * 32 = 192.
        return itemWidth[index] / 32 * 32;
    }

    /**
     * Scales first, so the value agrees with built panels even before any panel exists.
     */
    public static int getOffsetY() {

        scaleForDisplay();

        return PANEL_MARGIN;
    }

    public static int getPanelWidth() {

        scaleForDisplay();

        return CARD_HEIGHT;
    }

    /**
     * Runs once per class: when tutorialDone is set at the first call, 110 becomes 55, 200 becomes
     * 100 and 50 becomes 25.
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

        // The top screen must be an AttractionListScreen. The cast runs before the locked check,
        // so this applies to locked panels too.
        int type;

        // Call the base class for common command handling
        type = super.update();

        // A character has been selected
        if (type == 1) {

            // Get our list screen
            AttractionListScreen listScreen = (AttractionListScreen) ScreenManager.peek();

            // We can't buy this one
            if (locked) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2424843), 4661, -1));

            } else {
                ScreenManager.push(new AttractionShopScreen(unitData, typeId, listScreen));

            }
        }

        return type;
    }
}
