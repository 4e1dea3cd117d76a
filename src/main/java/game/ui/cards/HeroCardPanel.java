/*
 * Builds a card for an EllaTecStats entry. It shows an animated portrait, plus a lock overlay with
 * the unlock level when the ranch score's time level is too low. A right-hand column holds costs
 * and build time. A left-hand column holds payout time and payouts, climbing from the portrait
 * bottom. Payout amounts come from the first GameData.template.animals entry with the same type,
 * not from cardData. A click shows a locked message or pushes an AttractionShopScreen linked to
 * the list screen on top of the stack. Base size and gap are halved once per class when
 * ServiceConfig.pendingSync is set, through applyScaling, which the static size getters also call.
 */
package game.ui.cards;

import app.util.StringTable;
import app.game.ranch.GameData;
import app.game.ranch.RanchLotView;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.EllaTecStats;
import app.sprite.AnimatedActor;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.MersenneTwister;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.ellatec.AttractionListScreen;
import app.ui.ellatec.AttractionShopScreen;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

/**
 * Card for a EllaTecStats entry. cardData.type is the type index into the tables and
 * RanchLotView.animationData. It must be below 17, the length of scales, the shortest table.
 */
public final class HeroCardPanel extends Widget
{
    private static int baseWidth = 55 * 2;
    private static int baseHeight = 100 * 2;
    private static int gap = 25 * 2;
    /**
     * Every scale is 100 * 540 = 54000. The other tables have 24 entries.
     */
    private static int scales[] = {100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540, 100 * 540};
    private static int widths[] = {105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105, 105};
    private static int heights[] = {160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};
    private static int widthPercent[] = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
    private static int heightPercent[] = {55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55};
    private static boolean scalingApplied = false;
    private int unitId;
    private boolean interactive;
    protected EllaTecStats cardData;
    protected int typeIndex;
    protected int level;
    protected boolean locked;

    public HeroCardPanel(int x, int y, EllaTecStats cardData, int level, boolean interactive)
    {
        super(x, y);

        // Uses the same one-time halving as getBaseWidth and getBaseHeight, so sizes handed out
        // before any card exists match the cards.
        applyScaling();

        setWidth(baseWidth);
        setHeight(baseHeight);
        // unitId and typeIndex both hold cardData.type. unitId is the one update passes to the
        // shop screen.
        unitId = cardData.type;
        this.interactive = interactive;
        this.cardData = cardData;
        typeIndex = cardData.type;
        this.level = level;
        // The card is locked while its unlock level is above the time level for the catalog's level
        // setting. This decides both the overlay and what a click does.
        locked = cardData.unlockLevel > CurrencyTracker.getTimeLevel(GameData.ranch.lot.score);

        // 105 rounds down to 96 and 160 stays 160, so every portrait is 96 by 160. The widget is
        // then 110 + 96 = 206 wide at full size.
        int width = widths[typeIndex] / 16 * 16;
        int height = heights[typeIndex] / 16 * 16;

        Panel card = new Panel(1, 0, 0, width, height);

        setWidth(baseWidth + width);

        // Only the first animation of each type is used, with a random starting frame.
        AnimatedActor actor = new AnimatedActor(RanchLotView.animationData[typeIndex][0][0]);
        actor.setTarget(width, height);
        actor.setOrigin((width / 2), height);
        actor.setFrameIndex(MersenneTwister.nextRange(0, 1000));

        if (interactive == false)
        {
            SimpleButton button = new SimpleButton(0, 0, width, height);
            button.setColor(1, 1);
            card.addChild(button);
        }
        // The anchor is at 48% of 96 = 46 (46.08 truncated) across and 55% of 160 = 88 down.
        Widget sprite = new ObjectSprite(actor, (widthPercent[typeIndex] * width) / 100, (heightPercent[typeIndex] * height) / 100, false);
        sprite.scale = scales[typeIndex];
        card.addChild(sprite);
        if (locked == true)
        {
            card.addChild(new Panel(1, 0, 0, width, height));
            // Places the unlock level near the bottom right, at (72, 135) at full size.
            TextDraw.addIconValueToLayout(card, width - 24, height - 25, 4710, cardData.unlockLevel);
        }
        addChild(card);


        AnimalInfo stats = null;

        // A template animal with cardData.type must exist, because stats is dereferenced for the
        // payout rows below.
        for (int i = 0; i < GameData.template.animals.length; i++)
        {
            if (GameData.template.animals[i].type == cardData.type)
            {
                stats = GameData.template.animals[i];
                break;
            }
        }
        int _x = gap / 5;
        int _y, _x2, _y2;
        _y = _x;
        _x2 = _x;
        _y2 = _y;

        // Stat icons run downwards to the right of the portrait
        if (cardData.crownCost > 0)
        {
            TextDraw.addIconCountToElement(this, (width + _x), _y, 4603, cardData.crownCost);
            // Rows step by gap + _y, which is 60 at full size: y 10, 70 and 130, then build time
            // at the next free row.
            _y2 = gap + _y + _y;
        }
        else
        {
            _y2 = _y;
        }

        if (cardData.rubyCost > 0)
        {
            TextDraw.addIconCountToElement(this, width + _x, _y2, 4602, cardData.rubyCost);
            _y2 += gap + _y;
        }
        if (cardData.sapphireCost > 0)
        {
            TextDraw.addIconCountToElement(this, width + _x, _y2, 4601, cardData.sapphireCost);
            _y2 += gap + _y;
        }
        TextDraw.addIconValue(this, (width + _x), _y2, 4606, cardData.buildTime);

        // Cost and bonus icons run upwards from the bottom left
        _x = _x2;
        // Payout time always takes the bottom row, at 160 - 60 = 100. The first template payout
        // then sits at 40, and later ones at -20 and -80.
        _y2 = height - (gap + _y);
        TextDraw.addIconValue(this, _x, _y2, 4630, cardData.payoutTime);


        _y2 -= (gap + _y);
        if (stats.crownPayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4605, stats.crownPayout);
            _y2 -= (gap + _y);
        }
        if (stats.rubyPayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4604, stats.rubyPayout);
            _y2 -= gap + _y;
        }
        if (stats.sapphirePayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4601, stats.sapphirePayout);
            _y2 -= gap + _y;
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

    /**
     * Unlike getBaseWidth, this applies no halving and returns only the portrait width, 96 for
     * every type. typeIndex must be below 24.
     */
    public static int getWidthForType(int typeIndex)
    {
        return widths[typeIndex] / 16 * 16;
    }

    /**
     * Runs once per class. ServiceConfig.pendingSync is read only on the first call, and later changes
     * are ignored.
     */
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
            // The cast needs an AttractionListScreen on top of the stack on every click, whether
            // the card is locked or not.
            AttractionListScreen newScreen = (AttractionListScreen) ScreenManager.peek();

            if (locked == true)
            {
                // A locked card only shows a message dialog on the current screen and pushes
                // nothing.
                ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424843), 4661, -1));
            }
            else
            {
                ScreenManager.push(new AttractionShopScreen(cardData, unitId, newScreen));
            }
        }
        return retFlags;
    }
}
