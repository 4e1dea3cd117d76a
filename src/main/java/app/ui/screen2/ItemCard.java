package app.ui.screen2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.StageSlots;
import app.ellatec.soap.BuffetInfo;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

/**
 * Renders a single buffet card for the cafe buffet upgrade screen.
 *
 * <p>Displays an animated buffet sprite inside a frame panel, with cost
 * icons rendered on the right edge of the card.</p>
 */
public final class ItemCard extends Widget {

    // -------------------------------------------------------------------------
    // Dimension tables
    // -------------------------------------------------------------------------

    /** Base widget width in pixels (halved once when scaling applies). */
    private static int widgetTop = 110;

    /** Base widget height in pixels (halved once when scaling applies). */
    private static int widgetWidth = 200;

    /** Cost icon size in pixels, used to space the cost labels. */
    private static int iconSize = 50;

    /** Opacity value for the sprite per buffet ID. */
    private static int[] scales = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /** Card display width in pixels per buffet ID. */
    private static int[] cellWidths = {96, 96, 96, 96, 96, 96, 96, 96};

    /** Card display height in pixels per buffet ID. */
    private static int[] cellHeights = {120, 120, 120, 120, 120, 120, 120, 120};

    /** Per-buffet value table (not read by this widget). */
    private static int[] iconMargins = {50, 50, 50, 50, 50, 50, 50, 50};

    /** Per-buffet value table (not read by this widget). */
    private static int[] iconSpacings = {70, 70, 70, 70, 70, 70, 70, 70};

    // -------------------------------------------------------------------------
    // Instance state
    // -------------------------------------------------------------------------

    /** Whether the one-time size scaling has already been applied. */
    private static boolean scaleApplied = false;

    /** When false, a tap button is added over the card; always true here. */
    private boolean showFrame;

    /** The buffet descriptor shown by this card. */
    protected BuffetInfo item;

    /** Buffet ID; also used as the index into all dimension tables. */
    protected int itemKind;

    /** Set to false on construction. */
    protected boolean enabled;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Creates an {@code ItemCard} for a cafe buffet.
     *
     * <p>Looks up the animated sprite ID for the buffet in a static table,
     * creates a {@link Panel} of the appropriate size, and populates a
     * cost-icon column on the right edge. The sprite is given a random
     * initial animation frame.</p>
     *
     * @param x          pixel X position relative to the parent widget
     * @param y          pixel Y position relative to the parent widget
     * @param item       buffet descriptor providing the buffet ID and costs
     * @param isExpanded unused
     * @param isLocked   unused
     */
    public ItemCard(int x, int y, BuffetInfo item, boolean isExpanded, boolean isLocked) {
        super(x, y);
        // The flag is static and set before pendingSync is read, so the halving happens at most
        // once per process and later changes to pendingSync have no effect: 110, 200 and 50 become
        // 55, 100 and 25.
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.pendingSync) {
                widgetTop /= 2;
                widgetWidth /= 2;
                ItemCard.iconSize /= 2;
            }
        }

        // Provisional size; the width is replaced further down once the cell size is known.
        setWidth(widgetTop);
        setHeight(widgetWidth);

        this.showFrame = true;

        this.item = item;

        // buffetId indexes the eight-entry tables and StageSlots.spriteIds, so it must lie in
        // 0..7.
        this.itemKind = this.item.buffetId;

        this.enabled = false;

        // 96 stays 96 and 120 floors to 112.
        int cellW = cellWidths[this.itemKind] / 16 * 16;
        int cellH = cellHeights[this.itemKind] / 16 * 16;

        Panel panel = new Panel(1, 0, 0, cellW, cellH);
        // Width is the base plus the cell, e.g. 110 + 96 = 206, or 151 after halving.
        setWidth(widgetTop + cellW);
        AnimatedActor sprite = new AnimatedActor(
                StageSlots.spriteIds[this.itemKind]);
        sprite.setTarget(cellW, cellH);
        sprite.setOrigin(cellW / 2, cellH);

        sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        // showFrame is always true here, so this button is never added.
        if (!showFrame) {
            SimpleButton button = new SimpleButton(0, 0, cellW, cellH);
            button.setColor(1, 1);
            panel.addChild(button);
        }
        // Sprite at half the cell width and 80% of its height: (48, 89) for a 96 by 112 cell.
        Widget objectSprite = new ObjectSprite(sprite, cellW / 2, cellH * 8 / 10, false);

        objectSprite.scale = scales[this.itemKind];
        panel.addChild(objectSprite);

        addChild(panel);
        // pad is a tenth of iconSize: 5, or 2 after halving.
        int pad = ItemCard.iconSize / 10;
        int iconY;
        // Costs stack down the right edge, skipping zero ones: with iconSize 50 and pad 5, crown
        // at 5, ruby at 60, sapphire at 115; without a crown cost, ruby starts at 5.
        if (this.item.costCrown > 0) {
            TextDraw.addIconCountToElement(this, cellW - pad,
                    pad, 4603, this.item.costCrown);
            iconY = ItemCard.iconSize + pad + pad;
        } else {
            iconY = pad;
        }

        if (this.item.costRuby > 0) {
            TextDraw.addIconCountToElement(this, cellW - pad,
                    iconY, 4602, this.item.costRuby);
            iconY += ItemCard.iconSize + pad;
        }

        if (this.item.costSapphire > 0) {
            TextDraw.addIconCountToElement(this, cellW - pad,
                    iconY, 4601, this.item.costSapphire);
            iconY += ItemCard.iconSize;
        }
    }

    // -------------------------------------------------------------------------
    // Update / Draw
    // -------------------------------------------------------------------------

    /**
     * Updates the card each frame by forwarding to {@link Widget#update()}.
     *
     * @return the action code from {@link Widget#update()}
     */
    @Override
    public final int update() {
        return super.update();
    }

}
