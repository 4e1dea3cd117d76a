/*
 * Builds a card for an AnimalInfo. It has a portrait panel with an animated sprite, a column of
 * cost and build-time icons to its right, and a column of payout icons that climbs from near the
 * bottom of the portrait. The constructor does all the layout in one pass. It sizes the widget
 * from static per-type tables indexed by cardData.type, and on first use it halves the base size
 * and spacing when ServiceConfig.pendingSync is set. update returns the flags from Widget.update
 * unchanged.
 */
package game.ui.cards;

import app.game.ranch.RanchLotView;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.sprite.AnimatedActor;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.MersenneTwister;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class CharacterCardPanel extends Widget
{
    private static int baseWidth = 55 * 2;
    private static int baseHeight = 100 * 2;
    private static int gap = 25 * 2;
    /**
     * These per-type tables are indexed by cardData.type, so type must be below 23, their shared
     * length. Each scale entry is 100 * 500 = 50000 and is copied straight into the sprite's
     * scale.
     */
    private static int scales[] = {100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500, 100 * 500};
    private static int widths[] = {175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175};
    private static int heights[] = {115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115};
    private static int widthPercent[] = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40, 40, 40, 40};
    private static int heightPercent[] = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
    private static boolean scalingApplied = false;
    private boolean interactive;
    protected AnimalInfo cardData;
    protected int rank;

    public CharacterCardPanel(int x, int y, AnimalInfo cardData, int rank, boolean interactive)
    {
        super(x, y);

        // ServiceConfig.pendingSync is read only once, so a later change does not resize cards. This
        // flag is separate from the flags in the other card classes.
        if (!scalingApplied)
        {
            scalingApplied = true;
            if (ServiceConfig.pendingSync)
            {
                // Use half-size panels when sync is pending
                baseWidth /= 2;
                baseHeight /= 2;
                gap /= 2;
            }
        }

        setWidth(baseWidth);
        setHeight(baseHeight);
        this.interactive = interactive;
        this.cardData = cardData;
        this.rank = 0;

        // Rounds the table size down to a multiple of 16: 175 gives 160 and 115 gives 112, so
        // every portrait is 160 by 112.
        int width = widths[this.cardData.type] / 16 * 16;
        int height = heights[this.cardData.type] / 16 * 16;

        Panel card = new Panel(1, 0, 0, width, height);

        // The widget is the base width plus the portrait: 110 + 160 = 270, or 55 + 160 = 215 once
        // halved. The height stays at baseHeight.
        setWidth(baseWidth + width);

        // featureId is the second index into animationData, so it must be in range for the type.
        AnimatedActor actor = new AnimatedActor(RanchLotView.animationData[cardData.type][cardData.featureId][0]);
        actor.setTarget(width, height);
        actor.setOrigin((width / 2), height);
        // A random starting frame means cards of one type need not show the same frame.
        actor.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        if (this.interactive == false)
        {
            SimpleButton button = new SimpleButton(0, 0, width, height);
            button.setColor(1, 1);

            card.addChild(button);
        }
        // The anchor is a percentage of the portrait. Type 10 gets 60% of 160 = 96 and 90% of 112
        // = 100 (100.8 truncated), while 40% types sit at x = 64.
        Point spriteOffset = new Point((widthPercent[this.cardData.type] * width) / 100, (heightPercent[this.cardData.type] * height) / 100);
        Widget sprite = new ObjectSprite(actor, spriteOffset.x, spriteOffset.y, false);
        sprite.scale = scales[this.cardData.type];
        card.addChild(sprite);

        addChild(card);

        // _x is a fifth of the gap: 10 at full size, 5 when halved. It is the margin and also the
        // extra spacing added to gap on each row.
        int _x = gap / 5;
        int _y, _x2, _y2;
        _y = _x;
        _x2 = _x;
        _y2 = _y;

        // Stat icons run downwards to the right of the portrait
        if (this.cardData.crownCost > 0)
        {
            TextDraw.addIconCountToElement(this, (width + _x), _y, 4603, this.cardData.crownCost);
            // Each row advances gap + _y, which is 60 at full size: crown at y 10, ruby at 70,
            // sapphire at 130, build time at 190. A zero or negative cost takes no row, so later
            // icons move up.
            _y2 = gap + _y + _y;
        }
        else
        {
            _y2 = _y;
        }

        if (this.cardData.rubyCost > 0)
        {
            TextDraw.addIconCountToElement(this, width + _x, _y2, 4602, this.cardData.rubyCost);
            _y2 += gap + _y;
        }
        if (this.cardData.sapphireCost > 0)
        {
            TextDraw.addIconCountToElement(this, width + _x, _y2, 4601, this.cardData.sapphireCost);
            _y2 += gap + _y;
        }
        // Build time always takes a row, even when it is zero.
        TextDraw.addIconValue(this, (width + _x), _y2, 4606, this.cardData.buildTime);

        // Bonus icons run upwards from the bottom left
        _x = _x2;
        // The first payout row is gap + _y above the portrait bottom, 112 - 60 = 52 at full size.
        // Later rows go to -8 and -68.
        _y2 = height - (gap + _y);
        if (cardData.crownPayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4605, cardData.crownPayout);
            _y2 -= (gap + _y);
        }
        if (cardData.rubyPayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4604, cardData.rubyPayout);
            _y2 -= gap + _y;
        }
        if (cardData.sapphirePayout > 0)
        {
            TextDraw.addIconCountToElement(this, _x, _y2, 4601, cardData.sapphirePayout);
            _y2 -= gap + _y;
        }
    }

    @Override
    public final int update()
    {
        int retFlags = super.update();

        if (retFlags == 1)
        {
            ScreenManager.peek();
        }
        return retFlags;
    }
}
