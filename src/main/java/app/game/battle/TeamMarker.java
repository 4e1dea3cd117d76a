/*
 * Places a marker sprite and a label actor at a slot point plus a fixed origin, and fades the
 * label in or out as the team's standing changes. Each frame, advance recomputes isAhead from the
 * team's coin level and the tier's threshold. It only retargets the fade tween when that result
 * flips, using the highlighted flag to remember the last state. draw builds the clip rectangle
 * that advance uses to skip off-screen markers.
 */
package app.game.battle;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.EffectManager;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.RoomStatsRecord;
import app.anim.curve.EasedValue;
import app.render.TextureManager;
import app.sprite.AnimatedActor;

public final class TeamMarker
{
    /**
     * Indexed by kind, which must be 0 or 1; the two chosen entries become frame sets 0 and 1 of
     * the marker sprite.
     */
    public static short leftIds[] = { 15461, 15460 };
    public static short rightIds[] = { 15461, 15460 };
    
    private static int margin; // 80
    
    private AnimatedActor labelText;
    private AnimatedActor sprite;
    private int spriteWidth;
    private int spriteHeight;
    private Point anchor;
    
    private Rect2 clipRect;
    
    private EasedValue fade;
    
    private Point origin; // offset added to the slot point
    
    private boolean highlighted;
    
    private boolean selected;
    private int laneIndex;
    private int kind; // 0 or 1
    
    private int tier;
    private int teamId;
    private short spriteType;

    public TeamMarker(RoomStatsRecord data, int posX, int posY, int markerTier)
    {
        margin = 80;
        this.clipRect = new Rect2();
        
        this.origin = new Point(posX, posY);
        
        this.teamId = data.floorNr;
        this.spriteType = data.buildingId;
        this.anchor = HudLayout.getSlotPoint(this.teamId, this.spriteType);
        
        this.kind = data.stoveId;
        this.laneIndex = data.stoveNr;
        this.tier = markerTier;
        
        this.selected = false;
        this.fade = new EasedValue(0, 30);
        
        this.labelText = new AnimatedActor((short) 15478);
        
        short markerIds[] = new short[2];
        markerIds[0] = leftIds[this.kind];
        markerIds[1] = rightIds[this.kind];
        
        this.sprite = new AnimatedActor(markerIds);
        this.sprite.switchFrameSet(0);
        this.sprite.setTransform(5713);
        // A random start frame in 0..999, so markers do not animate in step.
        this.sprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
        
        this.spriteWidth = TextureManager.getWidth(5713);
        this.spriteHeight = TextureManager.getHeight(5713);
        
        Point anchorOffset = HudLayout.getSlotPoint(this.teamId, this.spriteType);
        anchorOffset.add(this.origin);
        
        int yOfs = this.sprite.getTargetPos().y;
        int xOfs = this.sprite.getTargetPos().x;
        
        this.sprite.setWorldPos(anchorOffset);
        // The label sits a tenth of the sprite's target width to the left and a third of its
        // target height above the marker. For example, target (60, 90) moves it 6 left and 30 up.
        this.labelText.setWorldPos(anchorOffset.x - xOfs / 10, anchorOffset.y - yOfs / 3);
    }

    public final int getTeamId()
    {
        return this.teamId;
    }

    public final Point getOrigin()
    {
        return this.origin;
    }

    public final short getSpriteType()
    {
        return this.spriteType;
    }

    public final void advance(int dt)
    {
        if (this.sprite.intersects(this.clipRect))
        {
            this.sprite.advance(dt);
            this.labelText.tick();
            this.fade.step();
            // Label opacity follows the fade tween's current value every frame.
            this.labelText.opacity = this.fade.value;
            
            // Retargeting only when isAhead changes keeps the tween from being restarted every
            // frame.
            if (this.isAhead())
            {
                if (!this.highlighted)
                {
                    this.highlighted = true;
                    this.fade.setTarget(255);
                }
            }
            else if (this.highlighted)
            {
                this.fade.setTarget(0);
                this.highlighted = false;
            }
        }
    }

    public final void draw(Point cameraPos)
    {
        this.clipRect.left = cameraPos.x - margin;
        this.clipRect.top = cameraPos.y - margin;
        this.clipRect.right = this.clipRect.left + 640 + (margin * 2);
        this.clipRect.bottom = this.clipRect.top + 384 + (margin * 2);
        
        if (this.sprite.intersects(this.clipRect))
        {
            this.sprite.drawRotated(cameraPos, 0);
            this.labelText.drawRotated(cameraPos, 0);
        }
    }

    public final void setSelected(boolean sel)
    {
        this.selected = sel;
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    public final boolean containsPoint(Point worldPos)
    {
        return this.sprite.containsPoint(worldPos);
    }

    public final int getLaneIndex()
    {
        return this.laneIndex;
    }

    public final boolean isLeader()
    {
        return this.kind == 0;
    }

    public final boolean isAhead()
    {
        int prevStageThreshold;
        int score = EffectManager.getValue(this.teamId, this.spriteType);
        int teamLevel = CurrencyTracker.getLevelForCoins(score);
        
        // Tier counts from 1 into cafeStoveTable, so tier 2 reads the chefHat of entry 1. Tier 0,
        // or a tier past the end of the table, gives a threshold of 0.
        if (this.tier > 0 && ServiceConfig.dataSet.cafeStoveTable.length >= this.tier)
        {
            prevStageThreshold = ServiceConfig.dataSet.cafeStoveTable[this.tier - 1].chefHat;
        }
        else
        {
            prevStageThreshold = 0;
        }
        
        // Only kind 0 markers can be ahead; every other kind returns false whatever its level.
        return teamLevel >= prevStageThreshold && this.isLeader();
    }
}
