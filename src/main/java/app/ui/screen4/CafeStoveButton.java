/*
 * Builds a tile for buying a stove: the stove's sprite plus up to three cost labels. Each cost is
 * the FloorStats base value plus the matching stoveCosts entry at stoveIndex - 1. Layout sizes are
 * static and are halved once, on the first constructor call, when the tutorial is done. The
 * single-entry tables are always read at index 0. When clicked, update pushes a CafeStoveScreen
 * for the stove's floorId with the stored index, variant and quality.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.cooking.view.StatusIndicator;
import app.game.render.util.TextDrawer;
import app.game.soap.FloorStats;
import app.media.Sprite;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.Widget;

public final class CafeStoveButton extends Widget {
    /**
     * Separate from CafeFoodButton's flag, so each class halves its own sizes once.
     */
    private static boolean initialized = false;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int margin;
    private static int[] costs;
    private static int[] widths;
    private static int[] heights;
    private static int[] fills;
    private static int[] fillHeights;
    protected FloorStats stove;
    protected int index;
    protected int foodId;
    private int stoveIndex;
    private int stoveVariant;
    private short quality;
    private boolean ready;

    public CafeStoveButton(int x, int y, FloorStats stove, int stoveIndex, int stoveVariant, short quality, boolean flag) {
        // margin is read before the halving below, so the first button accounts for the halving
        // here.
        super(x, y + (!initialized && GameState.tutorialDone ? margin / 2 : margin) / 5);
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                buttonWidth /= 2;
                buttonHeight /= 2;
                margin /= 2;
            }
        }

        this.setWidth(buttonWidth);
        this.setHeight(buttonHeight);
        this.ready = true;
        this.stove = stove;
        this.stoveIndex = stoveIndex;
        this.stoveVariant = stoveVariant;
        this.quality = quality;
        this.index = 0;
        this.foodId = this.stove.floorId;
        // index is always 0, so every stove uses the single table entry: 128 x 192, both already
        // multiples of 32.
        int w = widths[this.index] / 32 * 32;
        int h = heights[this.index] / 32 * 32;
        AlignedTile container = new AlignedTile(1, 0, 0, w, h);
        // Widens the slot by the sprite area: 110 + 128 = 238, or 55 + 128 = 183 after halving.
        this.setWidth(buttonWidth + w);
        Sprite foodSprite = new Sprite(StatusIndicator.activeIds[this.foodId]);
        foodSprite.setTarget(w, h);
        foodSprite.setCurrentPosition(w / 2, h);
        // Model size is 50% of 128 = 64 wide and 90% of 192 = 172 high, since integer division
        // drops the .8.
        ModelWidget modelWidget = new ModelWidget(foodSprite, fills[this.index] * w / 100, fillHeights[this.index] * h / 100, false);
        // opacity takes the single costs entry, 65536.
        modelWidget.opacity = costs[this.index];
        container.addChild(modelWidget);
        this.addChild(container);
        int pad = margin / 10;
        // The FloorStats fields serve as base costs: floorType for coins, buildingId for rubies
        // and stoveCount for sapphires.
        int coinCost = this.stove.floorType;
        int rubyCost = this.stove.buildingId;
        int sapphireCost = this.stove.stoveCount;
        // stoveIndex is 1-based and must be at least 1, or the stoveCosts lookup goes below index
        // 0.
        int currentCode = this.stoveIndex - 1;
        coinCost += GameState.gameData.stoveCosts[currentCode].coinCost;
        rubyCost += GameState.gameData.stoveCosts[currentCode].rubyCost;
        sapphireCost += GameState.gameData.stoveCosts[currentCode].sapphireCost;
        int labelY = pad;
        if (coinCost > 0) {
            // Labels start right of the sprite at w + pad. labelY is advanced after each drawn
            // label, so every cost gets its own row.
            TextDrawer.drawNumberLabel(this, widths[this.index] / 32 * 32 + pad, pad, 4603, coinCost);
            labelY = pad + pad + margin;
        }

        if (rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, widths[this.index] / 32 * 32 + pad, labelY, 4602, rubyCost);
            labelY += pad + margin;
        }

        if (sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, pad + widths[this.index] / 32 * 32, labelY, 4601, sapphireCost);
        }

    }

    @Override
    public final int update() {
        int result = super.update();
        if (result == 1) {
            ScreenManager.peek();
            // Passes stove.floorId as the slot index, and stoveIndex becomes the screen's
            // stoveType.
            ScreenManager.push(new CafeStoveScreen(this.stove.floorId, this.stoveIndex, this.stoveVariant, this.quality));
        }

        return result;
    }

    static {
        costs = new int[]{65536};
        buttonWidth = 110;
        buttonHeight = 200;
        margin = 50;
        widths = new int[]{128};
        heights = new int[]{192};
        fills = new int[]{50};
        fillHeights = new int[]{90};
    }
}
