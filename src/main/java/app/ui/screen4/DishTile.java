/*
 * Widget that draws one dish in the buffet menu: a sprite on an aligned tile, a premium badge, one
 * bonus label, a duration label and a column of cost labels. Shared base sizes are halved once,
 * when ServerConfig.tutorialDone is set at first use, by ensureInit, which the constructor and the
 * size getters call first. On a click it shows a popup for a locked tile, orders an owned dish at
 * once through the BuffetMenuScreen on top of the stack, or pushes DishCookScreen to confirm the
 * purchase.
 */
package app.ui.screen4;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.cooking.view.CookingPanel;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.CafeCookTableRow;
import app.media.Sprite;
import app.screen.Popup;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class DishTile extends Widget {
    /**
     * Mutable and shared by all tiles; ensureInit may halve them once, to 55, 100 and 25.
     */
    private static int baseWidth = 110;
    private static int baseHeight = 200;
    private static int slotPadding = 50;
    /**
     * Tables indexed by dishId with ten entries, so dishId must stay below 10.
     */
    private static int[] xpCosts = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] widths = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] heights = new int[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
    private static int[] barOffsetsX = new int[]{60, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] barOffsetsY = new int[]{80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
    private static boolean initialized = false;
    private boolean showFrame;
    protected CafeCookTableRow dish;
    protected int dishType;
    protected boolean locked;

    public DishTile(int x, int y, CafeCookTableRow dish, boolean showResources, boolean isQueued) {
        super(x, y);
        ensureInit();
        this.setWidth(baseWidth);
        this.setHeight(baseHeight);
        this.showFrame = showResources;
        this.dish = dish;
        this.dishType = this.dish.dishId;
        this.locked = false;
        // Rounded down to a multiple of 32; 192 and 320 pass unchanged.
        int width = widths[this.dishType] / 32 * 32;
        int height = heights[this.dishType] / 32 * 32;
        AlignedTile tile = new AlignedTile(1, 0, 0, width, height);
        // The widget ends up as wide as the base slot plus the sprite area, matching the width
        // BuffetMenuScreen measures.
        this.setWidth(baseWidth + width);
        Sprite sprite = new Sprite(CookingPanel.cookSpriteIds[this.dishType]);
        sprite.setTarget(width, height);
        // Anchors the sprite at the bottom centre of its area.
        sprite.setCurrentPosition(width / 2, height);
        sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        // Only tiles built with showResources false get the colour overlay, so menu tiles have it
        // and the DishCookScreen tile does not.
        if (!this.showFrame) {
            SimpleButton colorWidget = new SimpleButton(0, 0, width, height);
            colorWidget.setColor(1, 1);
            tile.addChild(colorWidget);
        }

        // Offsets are percentages of the area, so dish 0 gets 60 * 192 / 100 = 115 across and 80 *
        // 320 / 100 = 256 down.
        int barX = barOffsetsX[this.dishType] * width / 100;
        int barY = barOffsetsY[this.dishType] * height / 100;
        ModelWidget model = new ModelWidget(sprite, barX, barY, false);
        model.opacity = xpCosts[this.dishType];
        tile.addChild(model);
        if (this.dish.premium) {
            // The badge is placed at the tile's bottom-right corner.
            ModelWidget badge = new ModelWidget(new Sprite((short) 14568), width, height, false);
            tile.addChild(badge);
        }

        this.addChild(tile);
        // Spacing is a tenth of the padding: 5, or 2 after halving.
        int labelSpacing = slotPadding / 10;
        // Only the first positive bonus is drawn, checked primary, secondary, then tertiary.
        if (this.dish.bonusPrimary > 0) {
            TextDrawer.drawNumberLabel(this, labelSpacing, height * 60 / 100, 4604, this.dish.bonusPrimary);
        } else if (this.dish.bonusSecondary > 0) {
            TextDrawer.drawNumberLabel(this, labelSpacing, height * 60 / 100, 4605, this.dish.bonusSecondary);
        } else if (this.dish.bonusTertiary > 0) {
            TextDrawer.drawNumberLabel(this, labelSpacing, height * 60 / 100, 4601, this.dish.bonusTertiary);
        }

        TextDrawer.drawPercentLabel(this, labelSpacing, height * 80 / 100, 4630, this.dish.duration);
        // Cost labels stack down the right edge, each present one moving the next down by padding
        // plus spacing; crown and ruby costs put labels at y 5 and 60.
        if (!isQueued) {
            int yOffset = labelSpacing;
            if (this.dish.costCrown > 0) {
                TextDrawer.drawNumberLabel(this, width - labelSpacing, labelSpacing, 4603, this.dish.costCrown);
                yOffset += slotPadding + labelSpacing;
            }

            if (this.dish.costRuby > 0) {
                TextDrawer.drawNumberLabel(this, width - labelSpacing, yOffset, 4602, this.dish.costRuby);
                yOffset += slotPadding + labelSpacing;
            }

            if (this.dish.costSapphire > 0) {
                TextDrawer.drawNumberLabel(this, width - labelSpacing, yOffset, 4601, this.dish.costSapphire);
                yOffset += slotPadding;
            }
        }
    }

    /**
     * Needs no ensureInit because the widths table is never scaled.
     */
    public static int widthFor(int dishId) {
        return widths[dishId] / 32 * 32;
    }

    public static int slotWidth() {
        ensureInit();
        return baseWidth;
    }

    public static int slotHeight() {
        ensureInit();
        return baseHeight;
    }

    // Halves the base sizes once when the flag is set
    private static void ensureInit() {
        if (!initialized) {
            // The flag is set before the check, so if tutorialDone only becomes true after the
            // first call, the sizes are never halved.
            initialized = true;
            if (ServerConfig.tutorialDone) {
                baseWidth /= 2;
                baseHeight /= 2;
                slotPadding /= 2;
            }
        }

    }

    @Override
    public final int update() {
        int action = super.update();
        if (action == 1) {
            // Precondition: the top screen must be a BuffetMenuScreen, or the cast throws
            // ClassCastException.
            BuffetMenuScreen menu = (BuffetMenuScreen) ScreenManager.peek();
            if (this.locked) {
                Popup popup = new Popup(null, StringTable.getString(2490373), 4661, -1);
                ScreenManager.peek().showPopup(popup);
            } else if (BuffetManager.getOwnedCount(this.dish) > 0) {
                menu.submitOrder(this.dish);

                while (!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }
            } else {
                // Unowned dishes go through DishCookScreen, which keeps this menu to place the
                // order later.
                ScreenManager.push(new DishCookScreen(this.dish, menu));
            }
        }

        return action;
    }
}
