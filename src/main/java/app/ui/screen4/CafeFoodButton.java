/*
 * Builds a clickable tile for one cafe food row: the food's sprite in a container, an optional
 * frame, bonus, multiplier and cost labels, and a lock overlay with a level label when the row's
 * required level is above the given level. Layout sizes are shared static fields set by the static
 * block. initStatics halves them once, on first use, if the tutorial is done, so every button and
 * the slot-size getters see the same values. The per-food tables are indexed by foodId. When
 * clicked, update pushes a CafeFoodDialog for the food, or shows a popup instead if the row is
 * locked.
 */
package app.ui.screen4;

import app.cooking.view.CookingStation;
import app.core.state.GameState;
import app.core.state.MersenneRandom;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.CafeFoodTableRow;
import app.media.Sprite;
import app.screen.Popup;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class CafeFoodButton extends Widget {
    /**
     * Guards the one-time halving in initStatics; once set, later calls change nothing even if
     * GameState.tutorialDone changes.
     */
    private static boolean initialized = false;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int margin;
    /**
     * Per-food tables indexed by foodId, 27 entries each, so foodId must lie in 0 to 26.
     */
    private static int[] costs;
    private static int[] widths;
    private static int[] heights;
    private static int[] fills;
    private static int[] fillHeights;
    protected CafeFoodTableRow food;
    protected int foodId;
    protected boolean locked;
    private boolean frameless;

    public CafeFoodButton(int x, int y, int currentLevel, CafeFoodTableRow food, boolean frameless) {
        super(x, y);
        // Must run before buttonWidth is read, so the sizes are already halved when the tutorial
        // is done.
        initStatics();
        this.setWidth(buttonWidth);
        this.setHeight(buttonHeight);
        this.frameless = frameless;
        this.food = food;
        this.foodId = this.food.foodId;
        // Locked only when the required level is strictly greater; an equal level counts as
        // unlocked.
        this.locked = this.food.requiredLevel > currentLevel;
        // Rounds down to a multiple of 32: 192 and 320 stay as they are, while a width of 200
        // would give 192.
        int w = widths[this.foodId] / 32 * 32;
        int h = heights[this.foodId] / 32 * 32;
        AlignedTile container = new AlignedTile(1, 0, 0, w, h);
        // Replaces the width set above, widening the slot by the sprite area: 110 + 192 = 302, or
        // 55 + 192 = 247 after halving.
        this.setWidth(buttonWidth + w);
        Sprite foodSprite = new Sprite(CookingStation.spriteIdsE[this.foodId]);
        foodSprite.setTarget(w, h);
        foodSprite.setCurrentPosition(w / 2, h);
        foodSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        if (!this.frameless) {
            SimpleButton frame = new SimpleButton(0, 0, w, h);
            frame.setColor(1, 1);
            container.addChild(frame);
        }

        // Model size is a percentage of the tile: 50% of 192 gives 96 wide, and 45% of 320 gives
        // 144 high.
        ModelWidget modelWidget = new ModelWidget(foodSprite, fills[this.foodId] * w / 100, fillHeights[this.foodId] * h / 100, false);
        // opacity takes the per-food costs entry, which is 50000 for every food.
        modelWidget.opacity = costs[this.foodId];
        container.addChild(modelWidget);
        if (this.food.featured) {
            Sprite star = new Sprite((short)14568);
            container.addChild(new ModelWidget(star, w, h, false));
        }

        // Lays a second AlignedTile over the sprite and draws the required level at 70% and 80% of
        // the tile, which is (134, 256) for a 192 x 320 tile.
        if (this.locked) {
            container.addChild(new AlignedTile(1, 0, 0, w, h));
            TextDrawer.drawNumberLabelAt(container, w * 70 / 100, h * 80 / 100, 4632, this.food.requiredLevel);
        }

        this.addChild(container);
        // pad is a tenth of margin: 5 at full size, or 2 after halving (25 / 10).
        int pad = margin / 10;
        // Only the first positive bonus, checked in fire, ice, wind order, is shown, scaled by the
        // multiplier.
        if (this.food.fireBonus > 0) {
            TextDrawer.drawNumberLabel(this, pad, h * 60 / 100, 4604, this.food.fireBonus * this.food.multiplier);
        } else if (this.food.iceBonus > 0) {
            TextDrawer.drawNumberLabel(this, pad, h * 60 / 100, 4605, this.food.iceBonus * this.food.multiplier);
        } else if (this.food.windBonus > 0) {
            TextDrawer.drawNumberLabel(this, pad, h * 60 / 100, 4601, this.food.windBonus * this.food.multiplier);
        }

        TextDrawer.drawNumberLabel(this, pad, h * 80 / 100, 4631, this.food.multiplier);
        // labelY stacks the cost labels down the sprite's right edge; only drawn costs move it
        // down, so skipped costs leave no gap.
        int labelY = pad;
        if (this.food.coinCost > 0) {
            TextDrawer.drawNumberLabel(this, w - pad, pad, 4603, this.food.coinCost);
            // After the coin row, labelY is 2 * pad + margin (60 at full size), and each later row
            // adds pad + margin (55).
            labelY = pad + pad + margin;
        }

        if (this.food.rubyCost > 0) {
            TextDrawer.drawNumberLabel(this, w - pad, labelY, 4602, this.food.rubyCost);
            labelY += pad + margin;
        }

        if (this.food.sapphireCost > 0) {
            TextDrawer.drawNumberLabel(this, w - pad, labelY, 4601, this.food.sapphireCost);
            labelY += pad + margin;
        }

        // totalValue is always drawn, at the row left by the costs above.
        TextDrawer.drawNumberLabelAt(this, w - pad, labelY, 4606, this.food.totalValue);
    }

    /**
     * Reads widths without calling initStatics, because the halving never changes the widths
     * table.
     */
    public static int scaledWidth(int index) {
        return widths[index] / 32 * 32;
    }

    public static int getSlotWidth() {
        initStatics();
        return buttonWidth;
    }

    public static int getSlotHeight() {
        initStatics();
        return buttonHeight;
    }

    /**
     * Halves width, height and margin only on the first call; if tutorialDone was false at that
     * moment, the sizes stay full from then on.
     */
    private static void initStatics() {
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                buttonWidth /= 2;
                buttonHeight /= 2;
                margin /= 2;
            }
        }
    }

    @Override
    public final int update() {
        int result = super.update();
        // Only a result of 1 opens the dialog or the popup.
        if (result == 1) {
            // The top screen must be a CafeMenuScreen; it becomes the parent that the dialog sends
            // the order through.
            CafeMenuScreen menu = (CafeMenuScreen)ScreenManager.peek();
            if (this.locked) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2621444), 4661, -1));
            } else {
                ScreenManager.push(new CafeFoodDialog(this.food, menu));
            }
        }

        return result;
    }

    static {
        // Full-size defaults before any halving; every food gets the same values.
        costs = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
        buttonWidth = 110;
        buttonHeight = 200;
        margin = 50;
        widths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
        heights = new int[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
        fills = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
        fillHeights = new int[]{45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
    }
}
