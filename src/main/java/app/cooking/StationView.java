/*
 * Shows one gift station as a two-frame body sprite with a badge whose alpha fades in and out. The
 * constructor places the body at the HudLayout position for the gift's slot and kind plus the
 * given anchor, and places the badge up and left of it. Each animate tick advances the gauge,
 * copies its value into the badge alpha and retargets the gauge only when shouldFlash changes.
 * layout sets the culling rectangle that animate tests and draws the station.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CurrencyTracker;
import app.economy.GameState;
import app.economy.MersenneTwister;
import app.ease.Interpolator;
import app.font.Effects;
import app.game.board3.HudLayout;
import app.game.board3.OverlayManager;
import app.geometry2.Point2D;
import app.webservice.Gift;

public final class StationView
{
    private int slot;
    private short kind;
    private Point2D position;
    /**
     * Copied from the gift and used to index the two-entry frame code tables, so it must be 0 or
     * 1.
     */
    private int stage;
    private SpritePlayer body;
    private SpritePlayer badge;
    private int level;
    /**
     * Remembers the last shouldFlash result so the gauge target changes only on a transition, not
     * on every tick.
     */
    private boolean selected;
    private int tier;
    private Interpolator gauge;
    private int baseX;
    private int baseY;
    /**
     * Stored and reported for callers; nothing in this class reads it for drawing.
     */
    private boolean highlighted;
    private static int margin;
    public static short[] firstFrameCodes = {0x3C65, 0x3C64};
    public static short[] secondFrameCodes = {0x3C65, 0x3C64};
    private Point2D anchor;
    private Rect2 bounds = new Rect2();

    public StationView(Gift gift, int anchorX, int anchorY, int tier)
    {
        // Shared culling margin, rewritten by every constructor.
        margin = 0xa0;
        this.anchor = new Point2D(anchorX, anchorY);
        // Gift fields are reused as station data: amount is the slot and fromUserId the stage.
        this.slot = gift.amount;
        this.kind = gift.kind;
        this.position = HudLayout.positionFor(this.slot, this.kind);
        this.stage = gift.fromUserId;
        this.level = gift.toUserId;
        this.tier = tier;
        this.highlighted = false;
        this.gauge = new Interpolator(0, 30);
        this.badge = new SpritePlayer((short)0x3C76);
        short[] codes = {firstFrameCodes[this.stage], secondFrameCodes[this.stage]};
        this.body = new SpritePlayer(codes);
        this.body.setFrame(0);
        this.body.setFromPacked(0x1651);
        this.body.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        this.baseX = Effects.getWidth(0x1651);
        this.baseY = Effects.getHeight(0x1651);
        // A new point from positionFor is offset by the anchor; the position field keeps the
        // unshifted value.
        Point2D point = HudLayout.positionFor(this.slot, this.kind);
        point.add(this.anchor);
        int i = this.body.getTarget().y;
        int j = this.body.getTarget().x;
        this.body.setPosition(point);
        // Badge sits a tenth of the body width left of the body position and a third of its height
        // above it.
        this.badge.setPosition(point.x - j / 10, point.y - i / 3);
    }

    public final int getSlot()
    {
        return this.slot;
    }

    public final Point2D getAnchor()
    {
        return this.anchor;
    }

    public final short getKind()
    {
        return this.kind;
    }

    public final void animate(int step)
    {
        // Culls against the rectangle set by the latest layout call.
        if (!this.body.intersects(this.bounds))
            return;
        this.body.advance(step);
        this.badge.update();
        this.gauge.advance();
        // Alpha follows the gauge, which eases over 30 steps between 0 and 255.
        this.badge.alpha = this.gauge.value;
        if (shouldFlash())
        {
            if (!this.selected)
            {
                this.selected = true;
                this.gauge.setTarget(255);
            }
        }
        else if (this.selected)
        {
            this.gauge.setTarget(0);
            this.selected = false;
        }
    }

    /**
     * Builds the visible rectangle (screen plus margin on each side) before drawing, so later
     * animate calls cull against it.
     */
    public final void layout(Point2D origin)
    {
        this.bounds.left = (origin.x - margin);
        this.bounds.top = (origin.y - margin);
        this.bounds.right = (1280 + this.bounds.left + margin * 2);
        this.bounds.bottom = (768 + this.bounds.top + margin * 2);
        if (!this.body.intersects(this.bounds))
            return;
        this.body.draw(origin, 0);

        this.badge.draw(origin, 0);
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public final boolean isHighlighted()
    {
        return this.highlighted;
    }

    public final boolean contains(Point2D point)
    {
        return this.body.containsPoint(point);
    }

    public final int getLevel()
    {
        return this.level;
    }

    public final boolean isFirstStage()
    {
        return this.stage == 0;
    }

    /**
     * Tier is 1-based; tier 0 or one beyond the table length requires level 0, and tier 2 uses
     * tiers[1].requiredLevel. Only first-stage stations can flash.
     */
    public final boolean shouldFlash()
    {
        return CurrencyTracker.levelForScore(OverlayManager.getSpriteValue(this.slot, this.kind)) >= (this.tier > 0 && GameState.serviceTable.tiers.length >= this.tier ? GameState.serviceTable.tiers[(this.tier - 1)].requiredLevel : 0) && isFirstStage();
    }
}
