/*
 * Widget for one stove: a panel holding the stove's sprite, chosen by stoveId, with the total
 * crown, ruby and sapphire cost for the given level drawn to its right. It keeps its own static
 * card sizes and one-time halving flag, following the same pendingSync rule as FoodItemCard. When
 * Widget.update returns 1, update pushes a CafeStoveScreen built from the stored stove id, level,
 * cost and type.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.TeamMarker;
import app.ellatec.soap.FloorStatsRecord;
import app.ui.screen.ScreenManager;
import app.sprite.AnimatedActor;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.Widget;
import app.ui.draw.TextDraw;

public final class StoveItemCard extends Widget
{
    protected int itemIndex;
    protected int itemType;
    protected FloorStatsRecord stove;
    private int stoveLevel;
    private int stoveCost;
    private short stoveType;
    private boolean canCook;

    private static int cardWidth = 110;
    private static int cardHeight = 200;
    private static int cardPadding = 50;

    private static int[] scales = {65536};
    private static int[] itemWidths = {64};
    private static int[] itemHeights = {96};
    private static int[] iconXs = {50};
    private static int[] iconYs = {90};

    private static boolean scaleApplied = false;

    /**
     * Example: with pendingSync set, the first card uses 50 / 2 = 25 and then 25 / 5 = 5, matching
     * later cards whose padding is already 25. Without pendingSync the offset is 50 / 5 = 10.
     */
    public StoveItemCard(int xPos, int yPos, FloorStatsRecord stoveData, int level, int cost, short recipeId, boolean usesCoins)
    {
        // The offset is computed before the halving below runs, so the first card accounts for the
        // halving here.
        super(xPos, yPos + (!scaleApplied && ServiceConfig.pendingSync ? cardPadding / 2 : cardPadding) / 5);

        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.pendingSync) {
                cardWidth /= 2;
                cardHeight /= 2;
                cardPadding /= 2;
            }
        }

        // card dimensions
        setWidth(cardWidth);
        setHeight(cardHeight);

        // init det
		canCook = true;
        stove = stoveData;
        stoveLevel = level;
        stoveCost = cost;
        stoveType = recipeId;

        // Fixed at 0, since each size table below has a single entry, while itemType carries the
        // stove id for the sprite lookup.
        itemIndex = 0;
        itemType = stove.stoveId;

        // calculate needed size
        int w = (itemWidths[itemIndex] / 16) * 16;
        int h = (itemHeights[itemIndex] / 16) * 16;

        Panel pane = new Panel(1, 0, 0, w, h);
        setWidth(cardWidth + w);

        // create sprite
        AnimatedActor spr = new AnimatedActor(TeamMarker.leftIds[itemType]);
        spr.setTarget(w, h);
        spr.setOrigin(w / 2, h);

        // position sprite inside the wrapper
        int localX = (iconXs[itemIndex] * w) / 100;
        // Example: 90% of a 96-pixel panel puts the sprite at y 86.
        int localY = (h * iconYs[itemIndex]) / 100;

        Widget sprite = new ObjectSprite(spr, localX, localY, false);
        sprite.scale = scales[itemIndex];
        pane.addChild(sprite);

        this.addChild(pane);

        int iconPad = cardPadding / 10;
        // Cost figures start at the panel's right edge, so they sit beside the sprite rather than
        // over it.
        int cx = w;
        int cy = iconPad;

        int gold = stove.costCrown;
        int wood = stove.costRuby;
        int stone = stove.costSapphire;
        // stoveLevel must be at least 1; level 1 reads the first slot price.
        int levelIndex = this.stoveLevel - 1;

        // These are the same sums CafeStoveScreen.onChoice checks, so the figures shown match the
        // amount that will be charged.
        int gCost = gold + ServiceConfig.dataSet.cafeStoveSlotPriceTable[levelIndex].costCrown;
        int wCost = wood + ServiceConfig.dataSet.cafeStoveSlotPriceTable[levelIndex].costRuby;
        int sCost = stone + ServiceConfig.dataSet.cafeStoveSlotPriceTable[levelIndex].costSapphire;

        // top-right
        if (gCost > 0)
        {
            // Crowns are always drawn at the top slot, and each shown cost pushes cy down for the
            // next one.
            TextDraw.addIconCountToElement(this, cx + iconPad, iconPad, 4603, gCost);
            cy += (cardPadding + iconPad);
        }

        // bottom-right
        if (wCost > 0)
        {
            TextDraw.addIconCountToElement(this, cx + iconPad, cy, 4602, wCost);
            cy += (cardPadding + iconPad);
        }

        // bottom-right
        if (sCost > 0)
        {
            TextDraw.addIconCountToElement(this, cx + iconPad, cy, 4601, sCost);
        }
    }

    @Override
    public final int update()
    {
        int result = super.update();

        if (result == 1)
        {
            ScreenManager.peek();

            // Passes the stored level, cost and type on unchanged, and CafeStoveScreen stores them
            // again in its static fields.
            ScreenManager.push(new CafeStoveScreen(stove.stoveId, stoveLevel, stoveCost, stoveType)); // push purchase/info screen
        }

        return result;
    }
}
