/*
 * Shows one vendor's marker at a slot and switches its frame set on activation, on reset and when
 * an animation ends. A tap accepted by tryStart starts a countdown overlay tied to the stage
 * record found at the marker. tryStart stores that record with a label point and a two-second
 * deadline and raises two tweens. In countdown mode, draw then shows the remaining time as a
 * shrinking bar and a minutes figure, and after the deadline it lets the panel fade out. draw also
 * computes the clip rectangle that advance later tests.
 */
package app.game.battle;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.frame.FrameTimer;
import app.game.world.view.ActorRegistry;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ZooGridCell;
import app.anim.curve.EasedValue;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

public final class LapTimerWidget
{
    /**
     * kind (0 to 2) picks the column, and the rows become frame sets 0, 1 and 2 of the main
     * sprite. altFrameIds does the same for the countdown sprite.
     */
    public static short frameIds[][] =
    {
        {15296, 15284, 15290},
        {15295, 15283, 15289},
        {15297, 15285, 15291}
    };
    
    public static short altFrameIds[][] =
    {
        {15299, 15287, 15293},
        {15298, 15286, 15292},
        {15297, 15285, 15291}
    };
    
    /**
     * Static offsets of the bar inside the countdown panel. When ServiceConfig.pendingSync is set,
     * the first constructor halves them once, and integer division gives 7 and 10.
     */
    private static int offsetX = 15;
    private static int offsetY = 20;

    private static boolean initialized = false;
    private static int margin;
    
    private EasedValue fadeTween;
    private EasedValue timerTween;
    private Rect2 clipRect;
    
    private int slot;
    private short code;
    private int kind;
    private AnimatedActor sprite;
    private AnimatedActor shadowSprite;
    /**
     * One sound id per kind, played by reset; this is why kind must lie in 0..2.
     */
    private int sounds[] = { 1316, 1301, 1302 };
    private boolean active;
    private StageNode lapResult;
    private long deadline;
    private Point labelPos;

    public LapTimerWidget(int kind, int slot, short code)
    {
        // initialized guards the halving, so later instances do not shrink the shared offsets
        // again.
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
            {
                offsetX /= 2;
                offsetY /= 2;
            }
        }
        
        margin = 80;
        clipRect = new Rect2();
        
        this.slot = slot;
        this.code = code;
        this.kind = kind;
        
        short spriteFrames[] = new short[3];
        spriteFrames[0] = this.frameIds[0][kind];
        spriteFrames[1] = this.frameIds[1][kind];
        spriteFrames[2] = this.frameIds[2][kind];
        
        this.sprite = new AnimatedActor(spriteFrames);
        
        short shadowFrames[] = new short[3];
        shadowFrames[0] = this.altFrameIds[0][kind];
        shadowFrames[1] = this.altFrameIds[1][kind];
        shadowFrames[2] = this.altFrameIds[2][kind];
        
        this.shadowSprite = new AnimatedActor(shadowFrames);
        
        // The vendor record for kind adds its posX and posY to the slot point, and both sprites
        // share this world position.
        ZooGridCell record = ServiceConfig.dataSet.vendors[kind];
        Point pos = HudLayout.getSlotPoint(slot, code);
        pos.x += record.posX;
        pos.y += record.posY;
        
        this.sprite.setTransform(5370);
        this.sprite.setTarget(TextureManager.getWidth(5370), TextureManager.getHeight(5370));
        this.sprite.setOrigin(TextureManager.getWidth(5370) / 2, TextureManager.getOffsetY(5370));
        this.sprite.setWorldPos(pos);
        this.shadowSprite.setWorldPos(pos);
        
        this.fadeTween = new EasedValue(0, 15, 3);
        this.timerTween = new EasedValue(0, 8);
        this.active = false;
    }

    public final int getKind()
    {
        return this.kind;
    }

    public final Point getBounds()
    {
        return this.sprite.getWorldPos();
    }

    public final short getCode()
    {
        return this.code;
    }

    public final void reset()
    {
        // advance only moves set 1 back to set 0, so frame set 2 stays until setActive is called.
        this.sprite.switchFrameSet(2);
        this.shadowSprite.switchFrameSet(2);
        this.active = false;
        
        ActionQueue.scheduleWithDefault(this.sounds[this.kind]);
    }

    public final void advance(int dt)
    {
        if (this.sprite.intersects(this.clipRect))
        {
            this.sprite.advance(dt);
            this.shadowSprite.advance(dt);
            
            // An active marker plays its set-1 animation once and drops back to set 0 when that
            // animation finishes.
            if (this.active)
            {
                if (this.sprite.frameSet.isFinished())
                {
                    this.setActive(false);
                }
            }
            
            this.fadeTween.step();
            this.timerTween.step();
        }
    }

    public final void draw(Point cameraPos, boolean countdown)
    {
        this.clipRect.left = cameraPos.x - margin;
        this.clipRect.top = cameraPos.y - margin;
        this.clipRect.right = this.clipRect.left + 640 + (margin * 2);
        this.clipRect.bottom = this.clipRect.top + 384 + (margin * 2);
        
        if (this.sprite.intersects(this.clipRect))
        {
            if (!countdown)
            {
                this.sprite.drawRotated(cameraPos, 0);
            }
            else
            {
                this.shadowSprite.drawRotated(cameraPos, 0);
                
                // lapResult and labelPos are assigned only in tryStart, and this branch uses both.
                if (this.timerTween.value > 0)
                {
                    long remaining = lapResult.getExpiry() - CurrencyTracker.getElapsedSeconds();
                    // Bar length is the remaining share of getReward() over 44 pixels, minus 2,
                    // scaled by fadeTween. For example, 300 of 600 seconds left at full fade gives
                    // (22 - 2) * 65536 / 65536 = 20 pixels. getReward() must be nonzero.
                    int barWidth =
                        ((int)((remaining * 44L) / lapResult.getReward()) - 2) *
                        this.fadeTween.value / 65536;
                    
                    int posX = this.labelPos.x - 29 - cameraPos.x;
                    int posY = this.labelPos.y - 17 - cameraPos.y - 44;
                    
                    SpriteCache.drawSpriteRotated(5360, posX, posY, false, 0, this.timerTween.value);
                    SpriteCache.drawSpriteColored(5362, posX + offsetX, posY + offsetY, false, 0,
                        this.timerTween.value, 65536 * barWidth, 65536);
                    // The end cap is placed barWidth pixels after the bar start, so it follows the
                    // bar's right end as the bar shrinks.
                    SpriteCache.drawSpriteRotated(5363, offsetX + posX + barWidth, posY + offsetY, false, 0,
                        this.timerTween.value);
                    SpriteCache.drawSpriteRotated(5361, posX, posY, false, 0, this.timerTween.value);
                    
                    // Whole minutes left; for example, 125 seconds shows "2".
                    String text = "" + (int)(remaining / 60L);
                    int width = TextLayout.measureWidth(text, 2);
                    SpriteCache.drawText(posX, posY + offsetY + 6, 59, 13, text, 2, 0, 65536, true);
                }
                
                // After the two-second deadline set in tryStart, the panel tween heads back to 0,
                // and the panel stops drawing once its value reaches zero.
                if (this.deadline <= FrameTimer.getActiveTime())
                {
                    this.timerTween.setTarget(0);
                }
            }
        }
    }

    public final void setActive(boolean sel)
    {
        if (sel)
        {
            this.sprite.switchFrameSet(1);
            this.shadowSprite.switchFrameSet(1);
            this.active = true;
        }
        else
        {
            this.sprite.switchFrameSet(0);
            this.shadowSprite.switchFrameSet(0);
            this.active = false;
        }
    }

    public final boolean isActive()
    {
        return this.active;
    }

    // Returns false once a stage was found and the countdown started
    public final boolean tryStart(Point pos)
    {
        // A miss returns false, and so does a hit that finds a stage record; only a hit with no
        // record at the marker's position returns true.
        boolean hit = this.sprite.containsPoint(pos);
        if (hit)
        {
            StageNode record = ActorRegistry.findActorAt(this.sprite.getWorldPos());
            
            if (record != null)
            {
                MusicPlayer.switchTrack(34, 0, true, true);
                MusicPlayer.stopAll();
                
                this.lapResult = record;
                ActionQueue.scheduleWithDefault(1273);
                // The deadline is on the FrameTimer clock, and draw compares against it on the
                // same clock.
                this.deadline = FrameTimer.getActiveTime() + 2000L;
                
                this.labelPos = new Point(record.getPosition());
                // fadeTween restarts at 0 and rises to 65536, so the bar grows in from nothing;
                // timerTween rising to 255 shows the panel.
                this.fadeTween.reset(0);
                this.timerTween.setTarget(255);
                this.fadeTween.setTarget(65536);
                return false;
            }
        }
        
        return hit;
    }
    
    public final int getSlot()
    {
        return this.slot;
    }
}
