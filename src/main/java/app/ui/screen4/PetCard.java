/*
 * Builds the widget for one pet, made of a tile and a price column. The tile holds an optional
 * tappable background, the pet sprite placed by per-type tables, and a banner when the pet is
 * owned. The price column has one label for each nonzero currency cost. All static sizes are
 * halved once, on first use, if GameState.tutorialDone is set. The static getters call the same
 * scaling, so list layout and cards agree. A tap result of 1 from update either shows a popup or
 * pushes a PetPurchaseScreen for this pet.
 */
package app.ui.screen4;

import app.cooking.view.EnemyBrain;
import app.core.state.GameState;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.Pet;
import app.media.Sprite;
import app.screen.Popup;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Widget showing a pet sprite with its prices. Tapping it opens the purchase screen for the pet.
 */
public final class PetCard extends Widget {
    /// Size of card to draw
    private static int cardBaseHeight = 100 * 11 / 10;
    private static int cardWidthBase = 200;
    private static int labelHeight = 50;
    /// Opacity of the pet sprite by pet type
    private static int[] iconScales = new int[]{
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536, 65536,
            65536, 65536, 65536, 65536};
    /// Card width by pet type
    private static int[] cardWidths = {
            32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4,
            32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4, 32 * 4
    };
    /// Card height by pet type
    private static int[] cardHeights = {
            32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6,
            32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6, 32 * 6
    };
    /// Sprite x position in percent of the card width
    private static int[] labelXPercents = {
            60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
            60, 60, 60, 60, 60, 60, 60, 60, 60
    };
    /// Sprite y position in percent of the card height
    private static int[] labelYPercents = {
            75, 75, 75, 75, 75, 75, 75, 75, 75, 75,
            75, 75, 75, 75, 75, 75, 75, 75, 75
    };
    /**
     * Shared by every card and by the static getters. Whichever of these runs first decides the
     * halving from GameState.tutorialDone at that moment; later changes to that flag have no
     * effect.
     */
    private static boolean sizesScaled = false;
    private ShopCatalogScreen petData;
    private int mode;
    /**
     * When true, the card gets no SimpleButton background, as in the single card that
     * PetPurchaseScreen shows.
     */
    private boolean readOnly;
    /**
     * Type of the shown pet.
     */
    protected int petType;
    /**
     * The constructor sets this to false. When true, a tap shows a popup instead of opening the
     * purchase screen.
     */
    protected boolean disabled;
    /**
     * Level of the shown pet.
     */
    protected int petLevel;
    protected Pet pet;
    protected int slotIndex;
    private boolean showPrice;

    public PetCard(final int x, final int y, final Pet item, ShopCatalogScreen r, int itemMode, int index, boolean owned, boolean showCost) {
        super(x, y);
        initScale();

        setWidth(cardBaseHeight);
        setHeight(cardWidthBase);
        this.petData = r;
        this.mode = itemMode;
        this.readOnly = owned;
        this.pet = item;
        this.petType = item.petType;
        this.petLevel = item.petLevel;
        this.showPrice = showCost;
        this.slotIndex = index;

        disabled = false;

        // load the pet's sprite
        final int w = cardWidths[petType] / 32 * 32;
        final int h = cardHeights[petType] / 32 * 32;

        final AlignedTile container = new AlignedTile(1, 0, 0, w, h);
        // The card spans the sprite tile plus a price column of cardBaseHeight. That gives 128 +
        // 110 = 238, or 128 + 55 after halving, and PetListScreen2 sizes its columns the same way.
        setWidth(cardBaseHeight + w);

        final Sprite guy = new Sprite(EnemyBrain.spriteTable[petType][petLevel]);
        guy.setTarget(w, h);
        guy.setCurrentPosition(w / 2, h);

        if (!readOnly) {
            final SimpleButton bg = new SimpleButton(0, 0, w, h);
            bg.setColor(1, 1);
            container.addChild(bg);
        }

        // The offsets come from the percent tables: 60 * 128 / 100 = 76 across and 75 * 192 / 100
        // = 144 down.
        final Widget skillIcon = new ModelWidget(guy, labelXPercents[petType] * w / 100, labelYPercents[petType] * h / 100, false);

        skillIcon.opacity = iconScales[item.petType];
        container.addChild(skillIcon);

        if (pet.owned) {
            final ModelWidget exclusiveBanner = new ModelWidget(new Sprite((short) 14568), w, h, false);
            container.addChild(exclusiveBanner);
        }

        addChild(container);

        // Draw price tag if applicable
        final int margin = labelHeight / 5;
        int yOffset = margin;

        if (item.rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, w + margin, margin, 4603, item.rubyCost);
            yOffset += labelHeight + margin;
        }

        if (item.sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, w + margin, yOffset, 4602, item.sapphireCost);
            yOffset += labelHeight + margin;
        }

        if (item.crownCost > 0) {
            TextDrawer.drawNumberLabel(this, margin + w, yOffset, 4601, item.crownCost);
            yOffset += labelHeight + margin;
        }
    }

    public static int getPetWidth(int petType) {

        return cardWidths[petType] / 32 * 32;
    }

    /**
     * Calls initScale so the list screen gets the halved value even before any card exists.
     */
    public static int getRowHeight() {
        initScale();
        return cardBaseHeight;
    }

    public static int getCardSpacing() {
        initScale();
        return cardWidthBase;
    }

    private static void initScale() {
        if (!sizesScaled) {
            sizesScaled = true;
            if (GameState.tutorialDone) {
                cardBaseHeight /= 2;
                cardWidthBase /= 2;
                labelHeight /= 2;
            }
        }
    }

    @Override
    public final int update() {
        final int uiResult = super.update();

        // On a result of 1, the top screen is cast to PetListScreen2, so it must be on top. The
        // purchase screen keeps it and later calls its sendItem.
        if (uiResult == 0x01) {
            final PetListScreen2 list = (PetListScreen2) ScreenManager.peek();

            if (disabled) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2490373), 4661, -1));
            } else {
                ScreenManager.push(new PetPurchaseScreen(pet, mode, list, petData, showPrice));
            }
        }

        return uiResult;
    }
}
