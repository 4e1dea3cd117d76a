package app.game.ui.panel.unit;

import app.ranch.buildings.BuildingManager;
import app.core.game.GameContext;
import app.core.game.RanchLot;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.game.render.util.TextDrawer;
import app.game.soap.Animal;
import app.game.soap.FlagData;
import app.game.soap.SlotRecord;
import app.media.Sprite;
import app.ranch.ui.nest.AnimalShopScreen;
import app.ranch.ui.nest.LevelUpScreenA;
import app.ranch.ui.nest.NestViewScreen;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Card for one nest slot: an item icon with either reward prices or a centred button. Selecting it
 * opens the nest, level-up or shop screen.
 */
public final class ItemPanel extends Widget {

    // ===================================
    // Configuration Variables
    // ===================================

    /**
     * The horizontal space added beside the item image
     */
    private static int PANEL_MARGIN = 180;
    /**
     * The height of the character card
     */
    private static int CARD_HEIGHT = 200;

    private static int SIZE_5 = CARD_HEIGHT / 4;

    /**
     * Single-entry tables: every item card uses index 0, so all of them share one frame size and
     * placement.
     */
    private static int[] MODEL_ALPHA = {65536};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] ITEM_WIDTH = {192};

    /**
     * The size of each character type's frame, this allows each character to be contained with a perfectly cropped
     * image
     */
    private static int[] ITEM_HEIGHT = {192};

    /**
     * The x coordinate viewing window into the character frame
     */
    private static int[] viewX = {50};

    /**
     * The y coordinate viewing window into the character
     */
    private static int[] viewY = {50};

    /**
     * Indexed by the iconIndex taken from GameContext.tables.items, so that value must be below
     * 19.
     */
    public static short[] iconIds = {16586, 16587, 16588, 16589, 16590, 16591, 16592, 16593, 16594, 16595, 16596, 16597, 16598, 16600, 16599, 16601, 16602, 16603, 16604};

    /**
     * The item index in the nest
     */
    private int index;

    /**
     * The items' icon index
     */
    private int iconIndex;

    /**
     * Whether to hide the cadre or not
     */
    private boolean frameHidden;

    static private boolean staticInit = false;

    // ===================================
    // Instance Variables
    // ===================================

    /**
     * The character data
     */
    private Animal unitData;
    private FlagData item;


    // ===================================
    // Class Methods
    // ===================================

    /**
     * Creates a new item panel
     *
     * @param x         The horizontal position to draw the buttons
     * @param y         The vertical position to draw the buttons
     * @param itemIndex The item index in the nest
     * @param item      The item at the slot
     * @param unitData  The character data
     * @param cadre     Whether to show the price labels instead of the button
     */
    public ItemPanel(int x, int y, int itemIndex, FlagData item, Animal unitData, boolean cadre) {

        super(x, y);

        // Scale
        scaleForDisplay();

        this.setWidth(PANEL_MARGIN);
        this.setHeight(CARD_HEIGHT);

        // Remember our item
        this.item = item;

        // Remember our unit
        this.unitData = unitData;

        // Remember the slot index
        index = itemIndex;
        frameHidden = cadre;

        // Negative slot indices are clamped to 0 on the passed FlagData itself. update later
        // matches slot records against this clamped value.
        this.item.animalType = (short) Math.max(0, this.item.animalType);

        // iconIndex stays 0, and the first icon is shown, when no table item has this id.
        for (int i = 0; i < GameContext.tables.items.length; i++) {
            if (GameContext.tables.items[i].id == this.item.attractionNr) {
                iconIndex = GameContext.tables.items[i].iconIndex;
                break;
            }
        }

        // 192 is already a multiple of 32, so the frame is 192 by 192.
        int w = 32 * (ITEM_WIDTH[0] / 32);
        int h = 32 * (ITEM_HEIGHT[0] / 32);

        AlignedTile frame = new AlignedTile(1, 0, 0, w, h);
        this.setWidth(PANEL_MARGIN + w);

        // Get our character image
        Sprite m = new Sprite(iconIds[iconIndex]);
        m.setTarget(w, h);
        m.setCurrentPosition(w / 2, h);

        if (!frameHidden) {
            SimpleButton cadre2 = new SimpleButton(0, 0, w, h);
            cadre2.setColor(1, 1);
            frame.addChild(cadre2);
        }

        Widget mw = new ModelWidget(m, viewX[0] * w / 100, viewY[0] * h / 100, false);
        mw.opacity = MODEL_ALPHA[0];
        frame.addChild(mw);

        // Add label
        if (this.item.isLocked) {

            // Prices come from the rewards entry at item.nestNr, which must be a valid index into
            // catalog.rewards. Disabled items show only the icon.
            if (cadre) {
                int crownPayment = GameContext.catalog.rewards[this.item.nestNr].crowns;
                int rubyPayment = GameContext.catalog.rewards[this.item.nestNr].rubies;
                int sapphirePayment = GameContext.catalog.rewards[this.item.nestNr].sapphires;

                int gap = SIZE_5 / 5, offset = 0;

                if (crownPayment > 0) {
                    TextDrawer.drawNumberLabel(this, w + gap, gap, 4603, crownPayment);
                    offset += SIZE_5 + gap + gap;

                } else {
                    offset += gap;
                }

                if (rubyPayment > 0) {
                    TextDrawer.drawNumberLabel(this, w + gap, offset, 4602, rubyPayment);
                    offset += SIZE_5 + gap;
                }

                if (sapphirePayment > 0) {
                    // The last price label does not advance offset, since nothing is stacked below
                    // it.
                    TextDrawer.drawNumberLabel(this, w + gap, offset, 4601, sapphirePayment);
                }
            } else {
                // Center the button in the frame
                int offx = (w - 93) / 2;
                // With a 192 frame these give 49 and 33, centring a 93 by 125 area for the button.
                int offy = (h - 125) / 2;

                frame.addChild(new AlignedTile(1, 0, 0, w, h));
                frame.addChild(new ImageButton(475, offx, offy));
            }
        }

        addChild(frame);
    }

    /**
     * Returns the scaled PANEL_MARGIN, scaling first so the value matches built panels.
     */
    public static int getOffsetY() {

        scaleForDisplay();

        return PANEL_MARGIN;
    }

    public static int getPanelWidth() {

        scaleForDisplay();

        return CARD_HEIGHT;
    }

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

        int type;

        // Call the base class for common command handling
        type = super.update();

        // A character has been selected
        if (type == 1) {

            // return screen
            if (item.isLocked) {
                // Locked items open the nest view for item.nestNr.
                ScreenManager.push(new NestViewScreen(item.nestNr));

            } else {

                // Disabled items with a non-negative id go through the slot records. A negative id
                // opens the animal shop for this slot index.
                if (item.attractionNr >= 0) {

                    // Find the slot record for this item
                    SlotRecord slot = new SlotRecord();

                    // The first record matching both animalType and attractionNr wins. With no match, the
                    // freshly built SlotRecord is used.
                    for (int i = 0; i < GameContext.tables.slots.length; i++) {
                        if (GameContext.tables.slots[i].animalType == item.animalType && GameContext.tables.slots[i].attractionNr == item.attractionNr) {
                            slot = GameContext.tables.slots[i];
                            break;
                        }
                    }

                    // Once the elapsed seconds reach the slot's timestamp, the slot is completed
                    // and no screen is pushed.
                    if (CurrencyLedger.getElapsedSeconds() >= slot.timestamp) {
                        GameContext.completeSlot(index);
                        return type;
                    } else {
                        RanchLot flag = BuildingManager.findByIndexAndLevel(slot.attractionNr, slot.animalType);

                        // No screen opens when no building matches the slot's level and index.
                        if (flag != null)
                            ScreenManager.push(new LevelUpScreenA(flag));
                    }

                } else {
                    ScreenManager.push(new AnimalShopScreen(index, unitData, item.nestNr));
                }
            }
        }

        return type;
    }
}
