/*
 * Builds a card for an ItemInfo. It shows an animated portrait taken from
 * RanchTimedItem.frameTable, with optional new-item and lock markers. A column of costs and build
 * time appears to the right only when no unplaced copy of the item is held. On a click, if an
 * unplaced copy exists, the card submits the ranking and empties the screen stack. Otherwise it
 * shows a locked message or pushes a LotPurchaseScreen linked to the RankingScreen on top. Base
 * size and gap are halved once per class when ServiceConfig.pendingSync is set, and the static
 * getters apply the same halving.
 */
package game.ui.cards;

import app.util.StringTable;
import app.game.ranch.GameData;
import app.game.ranch.RanchTimedItem;
import app.ellatec.soap.ItemInfo;
import app.sprite.AnimatedActor;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.ellatec.LotPurchaseScreen;
import app.ui.ellatec.RankingScreen;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

/**
 * Card for an ItemInfo. type selects the type in the tables and featureId the level in
 * RanchTimedItem.frameTable. type must be below 15, the length of scales.
 */
public final class RecruitCardPanel extends Widget
{
    /**
     * 255 is odd, so halving gives 127. A full-size widget is 255 + 96 = 351 wide.
     */
    private static int baseWidth = 255;
    private static int baseHeight = 100 * 2;
    private static int gap = 25 * 2;
    /**
     * Each per-type scale is copied straight into the sprite; for example, type 3 gets 100 * 340 =
     * 34000. The other tables have 21 entries.
     */
    private static int scales[]= {100 * 500, 100 * 500, 100 * 400, 100 * 340, 100 * 350, 100 * 420, 100 * 450, 100 * 420, 100 * 440, 100 * 500, 100 * 400, 100 * 500, 100 * 500, 100 * 500, 100 * 500};
    private static int widths[] = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int heights[] = {96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
    private static int widthPercent[] = {50, 50, 45, 45, 45, 55, 45, 55, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int heightPercent[] = {90, 90, 75, 80, 75, 80, 75, 65, 85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50};
    private static boolean scalingApplied = false;
    private int unitType;
    private int level;
    private boolean interactive;
    protected ItemInfo cardData;
    protected boolean locked;

    public RecruitCardPanel(int x, int y, ItemInfo cardData, boolean interactive)
    {
        super(x, y);

        applyScaling();

        setWidth(baseWidth);
        setHeight(baseHeight);
        unitType = cardData.type;
        level = cardData.featureId;
        this.interactive = interactive;
        this.cardData = cardData;
        // The card is locked while unlockLevel is above the time level for the catalog's level setting.
        locked = cardData.unlockLevel > CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);

        int width = widths[unitType] / 16 * 16;
        int height = heights[unitType] / 16 * 16;
        boolean owned = false;

        Panel card = new Panel(1, 0, 0, width, height);

        setWidth(baseWidth + width);

        // Counted once here, and the cost column below is skipped when any unplaced copy is held.
        // update counts again on each click.
        if (GameData.countUnplacedOf(cardData) > 0)
        {
            owned = true;
        }
        // featureId is the second index into frameTable, so it must be in range for the type.
        AnimatedActor actor = new AnimatedActor(RanchTimedItem.frameTable[unitType][level]);
        actor.setTarget(width, height);
        actor.setOrigin((width / 2), height);

        if (interactive == false)
        {
            SimpleButton button = new SimpleButton(0, 0, width, height);
            button.setColor(1, 1);
            card.addChild(button);
        }
        // The anchor varies by type: type 3 uses 45% of 96 = 43 and 80% of 96 = 76, both
        // truncated.
        Widget sprite = new ObjectSprite(actor, (widthPercent[unitType] * width) / 100, (heightPercent[unitType] * height) / 100, false);
        sprite.scale = scales[unitType];
        card.addChild(sprite);
        if (cardData.isNew == true)
        {
            // The new-item sprite is anchored at the portrait's bottom-right corner, (96, 96).
            card.addChild(new ObjectSprite(new AnimatedActor((short) 14568), width, height, false));
        }
        if (locked == true)
        {
            card.addChild(new Panel(1, 0, 0, width, height));
            // The unlock level sits at (72, 71) on the 96-pixel portrait.
            TextDraw.addIconValueToLayout(card, width - 24, height - 25, 4710, cardData.unlockLevel);
        }
        addChild(card);
        if (owned == false)
        {
            int _x = gap / 5;
            int _y, _y2;
            _y = _x;

            // Stat icons run downwards along the right edge of the portrait
            if (cardData.crownCost > 0)
            {
                // Icons sit at width + _x, just right of the card's right edge. A value of zero or
                // less takes no row.
                TextDraw.addIconCountToElement(this, (width + _x), _y, 4603, cardData.crownCost);
                // Each row advances gap + _y, starting from y 10. That is 60 per row at full size,
                // or 30 per row from y 5 when halved.
                _y2 = gap + _y + _y;
            }
            else
            {
                _y2 = _y;
            }

            if (cardData.rubyCost > 0)
            {
                TextDraw.addIconCountToElement(this, (width + _x), _y2, 4602, cardData.rubyCost);
                _y2 += gap + _y;
            }
            if (cardData.sapphireCost > 0)
            {
                TextDraw.addIconCountToElement(this, (width + _x), _y2, 4601, cardData.sapphireCost);
                _y2 += gap + _y;
            }
            if (cardData.buildTime > 0)
            {
                // buildTime is drawn only when it is positive, unlike the last stat on the other
                // cards.
                TextDraw.addIconValue(this, (width + _x), _y2, 4606, cardData.buildTime);
            }
        }
    }

    public static int getBaseWidth()
    {
        applyScaling();
        return baseWidth;
    }

    public static int getBaseHeight()
    {
        applyScaling();
        return baseHeight;
    }

    private static void applyScaling()
    {
        if (!scalingApplied)
        {
            scalingApplied = true;
            if (ServiceConfig.pendingSync)
            {
                baseWidth /= 2;
                baseHeight /= 2;
                gap /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        int retFlags = super.update();

        if (retFlags == 1)
        {
            // The cast needs a RankingScreen on top of the stack on every click, even in branches
            // that do not use it.
            RankingScreen newScreen = (RankingScreen) ScreenManager.peek();
            // This is checked before locked, so a held copy is submitted even from a locked card.
            if (GameData.countUnplacedOf(cardData) > 0)
            {
                // Passes featureId and the ruby and sapphire costs. crownCost is not passed.
                RankingScreen.submitRanking(cardData.featureId, cardData.rubyCost, cardData.sapphireCost);
                // Pop every screen off the stack
                while (!ScreenManager.isEmpty())
                {
                    ScreenManager.pop();
                }
            }
            else if (locked == true)
            {
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424842), 4661, -1));
            }
            else
            {
                // Not held and not locked: this opens the purchase screen linked to the ranking
                // screen under it.
                ScreenManager.push(new LotPurchaseScreen(cardData, newScreen));
            }
        }
        return retFlags;
    }
}
