/*
 * Widget that draws one buffet item: a sprite taken from SquadHolder.frameIds on an aligned tile,
 * plus a column of cost labels. Its base sizes are its own statics, halved once on first
 * construction when ServerConfig.tutorialDone is set. Clicks get no extra handling beyond
 * Widget.update.
 */
package app.ui.screen4;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.cooking.view.SquadHolder;
import app.game.render.util.TextDrawer;
import app.game.soap.BuffetItem;
import app.media.Sprite;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class FoodTile extends Widget {
    /**
     * Kept apart from DishTile's statics, so halving here leaves DishTile's sizes untouched.
     */
    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int slotPadding = 50;
    /**
     * Tables indexed by buffetId with eight entries, so buffetId must stay below 8.
     */
    private static int[] xpCosts = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] itemWidths = new int[]{192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] itemHeights = new int[]{240, 240, 240, 240, 240, 240, 240, 240};
    private static int[] barOffsetsX = new int[]{50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] barOffsetsY = new int[]{70, 70, 70, 70, 70, 70, 70, 70};
    private static boolean initialized = false;
    private boolean showFrame;
    protected BuffetItem food;
    protected int foodType;
    protected boolean locked;

    public FoodTile(int x, int y, BuffetItem food, boolean showResources, boolean locked) {
        super(x, y);
        // The flag is set before the check, so the halving decision is made only once per process.
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                baseWidth /= 2;
                baseHeight /= 2;
                slotPadding /= 2;
            }
        }

        this.setWidth(baseWidth);
        this.setHeight(baseHeight);
        this.showFrame = true;
        this.food = food;
        this.foodType = this.food.buffetId;
        this.locked = false;
        // Rounded down to a multiple of 32; 192 and 240 pass unchanged.
        int width = itemWidths[this.foodType] / 32 * 32;
        int itemHeight = itemHeights[this.foodType] / 32 * 32;
        AlignedTile tile = new AlignedTile(1, 0, 0, width, itemHeight);
        this.setWidth(baseWidth + width);
        Sprite sprite = new Sprite(SquadHolder.frameIds[this.foodType]);
        sprite.setTarget(width, itemHeight);
        sprite.setCurrentPosition(width / 2, itemHeight);
        sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        if (!this.showFrame) {
            SimpleButton colorWidget = new SimpleButton(0, 0, width, itemHeight);
            colorWidget.setColor(1, 1);
            tile.addChild(colorWidget);
        }

        // The sprite sits at the horizontal centre, 80 percent down: 240 * 8 / 10 = 192.
        ModelWidget model = new ModelWidget(sprite, width / 2, itemHeight * 8 / 10, false);
        model.opacity = xpCosts[this.foodType];
        tile.addChild(model);
        this.addChild(tile);
        // Spacing is a tenth of the padding; each present cost pushes the next label down by
        // padding plus spacing, so crown and ruby labels sit at y 5 and 60.
        int labelSpacing = slotPadding / 10;
        int yOffset = labelSpacing;
        if (this.food.costCrown > 0) {
            TextDrawer.drawNumberLabel(this, width - labelSpacing, labelSpacing, 4603, this.food.costCrown);
            yOffset += slotPadding + labelSpacing;
        }

        if (this.food.costRuby > 0) {
            TextDrawer.drawNumberLabel(this, width - labelSpacing, yOffset, 4602, this.food.costRuby);
            yOffset += slotPadding + labelSpacing;
        }

        if (this.food.costSapphire > 0) {
            TextDrawer.drawNumberLabel(this, width - labelSpacing, yOffset, 4601, this.food.costSapphire);
            yOffset += slotPadding;
        }
    }

    @Override
    public final int update() {
        // Clicks are only passed through; FoodTile adds no action of its own.
        return super.update();
    }
}
