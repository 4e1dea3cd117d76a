/*
 * Widget for one food item: a panel sized from per-food tables that holds an animated sprite. It
 * can also hold a tap button, a new-item overlay and a locked overlay showing the required
 * chefHat. Yield, servings, costs and cook time are drawn beside the panel. Static card sizes are
 * shared by all cards and halved once if ServiceConfig.pendingSync is set at the first scale
 * check; CafeMenuScreen2 reads them through the static getters before building cards. On result 1
 * from the tap button, update shows a dialog for an unaffordable item and otherwise pushes a
 * CafePurchaseScreen for it.
 */
package app.ui.screen2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.Furnace;
import app.ellatec.soap.FoodInfo;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.sprite.AnimatedActor;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Widget;
import app.ui.draw.TextDraw;
import app.util.StringTable;

public final class FoodItemCard extends Widget
{
    protected FoodInfo item;
    protected int itemType;
    /**
     * True when the item's chefHat is above the level passed to the constructor.
     */
    protected boolean unaffordable;
    private boolean locked;

    /**
     * Shared by every card and halved at most once by applyScale.
     */
    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int cardPadding = 50;

    /**
     * Per-food tables indexed by foodId, which must be below their length.
     */
    private static int[] scales = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] itemWidths = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int[] itemHeights = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};

    private static int[] iconXs = {50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] iconYs = {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};

    /**
     * Set by the first scale check, so a later change of pendingSync has no effect on the sizes.
     */
    private static boolean scaleApplied = false;

    /**
     * Rounds the food's width down to a multiple of 16, for example 100 becomes 96.
     */
    public static int getSlotWidth(int recipeId) {
        return itemWidths[recipeId] / 16 * 16;
    }

    private static void applyScale() {
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.pendingSync) {
                cardWidth /= 2;
                cardHeight /= 2;
                cardPadding /= 2;
            }
        }
    }

    public static int getCardWidth() {
        applyScale();
        return cardWidth;
    }

    public static int getCardHeight() {
        applyScale();
        return cardHeight;
    }

    public FoodItemCard(int xPos, int yPos, int coins, FoodInfo item, boolean locked)
    {
        super(xPos, yPos);

        applyScale();

        // card dimensions
        setWidth(cardWidth);
        setHeight(cardHeight);

        // init det
        this.locked = locked;
        this.item = item;
        itemType = this.item.foodId;
        // For example, chefHat 5 with coins 3 marks the card unaffordable.
        unaffordable = this.item.chefHat > coins;

        // calculate needed size
        int w = (itemWidths[itemType] / 16) * 16;
        int h = (itemHeights[itemType] / 16) * 16;

        Panel pane = new Panel(1, 0, 0, w, h);
        // The final width is the card width plus the panel width, for example 110 + 96 = 206, the
        // same slot width CafeMenuScreen2 computes.
        setWidth(cardWidth + w);

        // create sprite
        AnimatedActor spr = new AnimatedActor(Furnace.spriteIdsE[itemType]);
        spr.setTarget(w, h);
        spr.setOrigin(w / 2, h);
        // The start frame is drawn from MersenneTwister.nextRange(0, 1000), so cards built
        // together need not animate in step.
        spr.setFrameIndex(MersenneTwister.nextRange(0, 1000));

        // Only unlocked cards get the button whose result 1 drives update, so a locked card, such
        // as the one on the purchase screen, never opens a dialog or screen.
        if (!this.locked) {
            SimpleButton button = new SimpleButton(0, 0, w, h);
            button.setColor(1, 1); // triggered action
            pane.addChild(button);
        }

        // position sprite inside the wrapper
        int localX = (iconXs[itemType] * w) / 100;
        int localY = (iconYs[itemType] * h) / 100;

        Widget sprite = new ObjectSprite(spr, localX, localY, false);
        sprite.scale = scales[itemType];
        pane.addChild(sprite);

        // special item overlay
        if (this.item.isNew)
        {
            ObjectSprite enable = new ObjectSprite(new AnimatedActor((short)14568), w, h, false);
            pane.addChild(enable);
        }

        if (unaffordable) {
            // A second panel is laid over the sprite and the required chefHat drawn at 70% and 80%
            // of the panel size.
            pane.addChild(new Panel(1, 0, 0, w, h));
            TextDraw.addIconValueToLayout(pane, (w * 70) / 100, (h * 80) / 100, 4632, item.chefHat);
        }

        this.addChild(pane);

        // With cardPadding 50 this is 5, or 2 after halving to 25.
        int iconPad = cardPadding / 10;
        int cx = 0;
        int cy = iconPad;

        // top_left: benefit
        if (this.item.crownPayment > 0)
        {
            TextDraw.addIconCountToElement(this, cx + iconPad, (h * 60) / 100, 4604, this.item.crownPayment * this.item.servings);
        } else if (this.item.rubyPayment > 0)
        {
            TextDraw.addIconCountToElement(this, cx + iconPad, (h * 60) / 100, 4605, this.item.rubyPayment * this.item.servings);
        } else if (this.item.sapphirePayment > 0)
        {
            TextDraw.addIconCountToElement(this, cx + iconPad, (h * 60) / 100, 4601, this.item.sapphirePayment * this.item.servings);
        }

        // bottom_left: quantity
        TextDraw.addIconCountToElement(this, cx + iconPad, (h * 80) / 100, 4631, this.item.servings);

        // top_right: gold
        if (this.item.crownCost > 0)
        {
            TextDraw.addIconCountToElement(this, cx + w - iconPad, cy, 4603, this.item.crownCost);
            cy += (cardPadding + iconPad);
        }

        // bottom_right: wood
        if (this.item.rubyCost > 0)
        {
            TextDraw.addIconCountToElement(this, cx + w - iconPad, cy, 4602, this.item.rubyCost);
            cy += (cardPadding + iconPad);
        }

        // bottom_right: stone
        if (this.item.sapphireCost > 0)
        {
            TextDraw.addIconCountToElement(this, cx + w - iconPad, cy, 4601, this.item.sapphireCost);
            cy += (cardPadding + iconPad);
        }

        // bottom_right: duration
        TextDraw.addIconValue(this, cx + w - iconPad, cy, 4606, this.item.cookTime);
    }

    @Override
    public final int update()
    {
        int result = super.update();

        if (result == 1)
        {
            // The top screen must be a CafeMenuScreen2 for this cast, which holds while the menu's
            // cards are the ones being tapped.
            CafeMenuScreen2 parent = (CafeMenuScreen2) ScreenManager.peek();

            if (unaffordable) {
                // An unaffordable item only shows a message, and no purchase screen is opened.
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2621444), 4661, -1));
                return result;
            }

            ScreenManager.push(new CafePurchaseScreen(item, parent)); // push purchase/info screen
        }

        return result;
    }
}
