package app.ui.screen2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.CookStation;
import app.game.battle.EventLog;
import app.ellatec.soap.CookInfo;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

/**
 * A single card in the cafe item picker, used within {@link CafeSortScreen}
 * and {@link ItemDetailScreen}.
 *
 * <p>Each cell shows:</p>
 * <ul>
 *   <li>An animated sprite for the item (randomised starting animation
 *       frame),</li>
 *   <li>A highlight overlay when the item is featured,</li>
 *   <li>At most one bonus label, and a delay label with the item's
 *       {@code cookTime} value,</li>
 *   <li>Optionally a cost column on the right edge (crown count, ruby count,
 *       sapphire count) rendered with {@link TextDraw#addIconCountToElement},</li>
 *   <li>A clickable {@link SimpleButton} over the cell when
 *       {@code showFrame} is false.</li>
 * </ul>
 */
public final class ItemCellWidget extends Widget {

    /** Base cell width in pixels (halved once when scaling applies). */
    private static int rowWidthBase = 110;

    /** Base cell height in pixels (halved once when scaling applies). */
    private static int rowHeightBase = 200;

    /** Icon size in pixels, used to space the labels. */
    private static int iconBase = 50;

    /** Opacity value for the sprite per item kind. */
    private static int[] scales = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};

    /** Cell display width in pixels per item kind. */
    private static int[] cellWidths = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96};

    /** Cell display height in pixels per item kind. */
    private static int[] cellHeights = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160};

    /**
     * Horizontal sprite position as a percentage of the cell width, per item kind.
     */
    private static int[] leftRatios = {60, 50, 50, 50, 50, 50, 50, 50, 50, 50};

    /**
     * Vertical sprite position as a percentage of the cell height, per item kind.
     */
    private static int[] topRatios = {80, 80, 80, 80, 80, 80, 80, 80, 80, 80};

    /**
     * Whether the one-time size scaling of {@link #applyScale()} has been applied.
     */
    private static boolean scaleApplied = false;

    /**
     * When {@code false}, a {@link SimpleButton} spanning the full cell is
     * added for tap detection.
     */
    private boolean showFrame;

    /**
     * The cafe item backing this cell, providing the
     * cost and bonus values.
     */
    protected CookInfo item;

    /**
     * The cafe item kind, used as the index into all dimension tables.
     */
    protected int itemKind;

    /**
     * When {@code true}, tapping the cell shows an error dialog instead of
     * submitting the item or opening the detail screen. Set to false on
     * construction.
     */
    protected boolean disabled;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Constructs an item cell for the given cafe item and display mode.
     *
     * <p>Builds a {@link Panel} sized to {@code cellWidth × cellHeight}
     * (floored to 16 px grid via {@code /16*16}) and adds:</p>
     * <ol>
     *   <li>A {@link ObjectSprite} rendering the item's
     *       animated actor at
     *       {@code (cellWidth * leftRatios[kind] / 100, cellHeight * topRatios[kind] / 100)}
     *       with scale set from {@code scales[kind]}.</li>
     *   <li>Optionally a {@link SimpleButton} covering the full
     *       panel dimensions if {@code showFrame == false}.</li>
     *   <li>Right-edge cost labels from {@link TextDraw#addIconCountToElement}
     *       for crowns, rubies, and sapphires at staggered vertical offsets
     *       (only when {@code isCompact == false}).</li>
     * </ol>
     *
     * @param x             pixel X position of this cell relative to its parent
     * @param y             pixel Y position of this cell relative to its parent
     * @param item          the cafe item record providing sprite index
     *                      and cost metadata
     * @param showFrame     {@code false} to add a tap button over the cell
     * @param isCompact     {@code true} to omit the cost column on the right edge
     */
    public ItemCellWidget(int x, int y, CookInfo item, boolean showFrame, boolean isCompact) {
        super(x, y);
        // Must run before the base sizes are read below; it halves them at most once per process.
        applyScale();

        setWidth(rowWidthBase);
        setHeight(rowHeightBase);

        this.showFrame = showFrame;

        this.item = item;

        // kind indexes the ten-entry tables and CookStation.spriteIds, so it must lie in 0..9.
        this.itemKind = this.item.cookId;

        this.disabled = false;

        // 96 and 160 are already multiples of 16; cellWidthFor floors the same way, so list layout
        // matches the cells.
        int cellW = cellWidths[this.itemKind] / 16 * 16;
        int cellH = cellHeights[this.itemKind] / 16 * 16;

        Panel panel = new Panel(1, 0, 0, cellW, cellH);
        // Width is base plus cell, e.g. 110 + 96 = 206, or 151 after halving.
        setWidth(rowWidthBase + cellW);
        AnimatedActor sprite = new AnimatedActor(CookStation.spriteIds[this.itemKind]);
        sprite.setTarget(cellW, cellH);
        sprite.setOrigin(cellW / 2, cellH);

        sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        // The button's 1 is the value update() tests as a tap.
        if (!this.showFrame) {
            SimpleButton button = new SimpleButton(0, 0, cellW, cellH);
            button.setColor(1, 1);
            panel.addChild(button);
        }
        // Percentages of the cell: kind 0 gives (57, 128) in a 96 by 160 cell, other kinds (48,
        // 128).
        int iconX = cellW * leftRatios[this.itemKind] / 100;
        int iconY = cellH * topRatios[this.itemKind] / 100;
        Widget objectSprite = new ObjectSprite(sprite, iconX, iconY, false);

        objectSprite.scale = scales[this.itemKind];
        panel.addChild(objectSprite);

        if (this.item.isNew) {
            AnimatedActor highlightActor = new AnimatedActor((short) 14568);
            panel.addChild(new ObjectSprite(highlightActor, cellW, cellH, false));
        }

        addChild(panel);
        // 50 / 10 = 5, or 2 after halving.
        int pad = iconBase / 10;

        // Only the first positive bonus is shown, in the order coins, plates, hats, at 60% of the
        // cell height (96 for 160).
        if (this.item.crownPayment > 0) {
            TextDraw.addIconCountToElement(this, pad,
                    cellH * 60 / 100, 4604, this.item.crownPayment);
        } else if (this.item.rubyPayment > 0) {
            TextDraw.addIconCountToElement(this, pad,
                    cellH * 60 / 100, 4605, this.item.rubyPayment);
        } else if (this.item.sapphirePayment > 0) {
            TextDraw.addIconCountToElement(this, pad,
                    cellH * 60 / 100, 4601, this.item.sapphirePayment);
        }

        // The delay label is always added, even when delaySeconds is zero, at 80% of the height
        // (128).
        TextDraw.addIconValue(this, pad,
                cellH * 80 / 100, 4630, this.item.cookTime);
        // Costs stack down the right edge, skipping zero ones; with iconBase 50 and pad 5, crown
        // at 5, ruby at 60, sapphire at 115.
        if (!isCompact) {
            int countY;
            if (this.item.costCrown > 0) {
                TextDraw.addIconCountToElement(this, cellW - pad,
                        pad, 4603, this.item.costCrown);
                countY = iconBase + pad + pad;
            } else {
                countY = pad;
            }

            if (this.item.costRuby > 0) {
                TextDraw.addIconCountToElement(this, cellW - pad,
                        countY, 4602, this.item.costRuby);
                countY += iconBase + pad;
            }

            if (this.item.costSapphire > 0) {
                TextDraw.addIconCountToElement(this, cellW - pad,
                        countY, 4601, this.item.costSapphire);
                countY += iconBase;
            }
        }
    }

    /**
     * Returns the cell width for the given cafe item kind.
     *
     * @param kind cafe item kind identifier
     * @return width of the cell in pixels (16-pixel aligned)
     */
    public static int cellWidthFor(int kind) {
        // Must floor exactly as the constructor does; CafeSortScreen sizes its rows from it.
        return cellWidths[kind] / 16 * 16;
    }

    /**
     * Halves the base sizes once when {@code ServiceConfig.pendingSync} is set.
     */
    private static void applyScale() {
        // The flag is set before pendingSync is read, so only its value at the first call counts.
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.pendingSync) {
                rowWidthBase /= 2;
                rowHeightBase /= 2;
                iconBase /= 2;
            }
        }
    }

    /**
     * Returns the base size used for row spacing.
     *
     * <p>Calls {@link #applyScale()} to ensure scaling is applied before
     * returning the value.</p>
     *
     * @return the value of {@code rowWidthBase}
     */
    public static int getRowHeight() {
        // CafeSortScreen uses this value for its row gap and stride.
        applyScale();
        return rowWidthBase;
    }

    /**
     * Returns the second base size.
     *
     * <p>Calls {@link #applyScale()} to ensure scaling is applied before
     * returning the value.</p>
     *
     * @return the value of {@code rowHeightBase}
     */
    public static int getRowWidth() {
        applyScale();
        return rowHeightBase;
    }

    // -------------------------------------------------------------------------
    // Update / Draw
    // -------------------------------------------------------------------------

    /**
     * Processes a single frame for this cell.
     *
     * <p>Calls {@code super.update()} first. If it returns {@code 1}
     * (the cell was tapped), the current screen is taken as the
     * {@link CafeSortScreen} and:</p>
     * <ul>
     *   <li>if {@code disabled} is {@code true}, an error {@link Dialog}
     *       is shown;</li>
     *   <li>otherwise, if the item is already owned, it is submitted via
     *       {@link CafeSortScreen#submitItem(CookInfo)} and all screens are
     *       popped;</li>
     *   <li>otherwise an {@link ItemDetailScreen} is pushed.</li>
     * </ul>
     *
     * @return the action code from {@code super.update()}
     */
    @Override
    public final int update() {
        int choice = super.update();
        if (choice == 1) {
            // The cast needs the top screen to be a CafeSortScreen; only that screen builds cells
            // with showFrame false.
            CafeSortScreen sortScreen = (CafeSortScreen) ScreenManager.peek();
            if (this.disabled) {
                // This dialog gets no dismiss choice, unlike the cost-failure dialogs.
                ScreenManager.peek().showDialog(new Dialog(
                        null, StringTable.getString(2490373), 4661, -1));
            } else {
                // An owned item is queued at once, with no cost check, and the whole stack is
                // emptied.
                boolean owned = EventLog.countUnplaced(this.item) > 0;
                if (owned) {
                    sortScreen.submitItem(this.item);
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else {
                    // Unowned items go through the detail screen, where the cost check happens.
                    ScreenManager.push(new ItemDetailScreen(this.item, sortScreen));
                }
            }
        }
        return choice;
    }
}
