/*
 * Shows one vehicle at a station slot as a main sprite, with an overlay sprite and a countdown bar
 * drawn in a separate pass. Slot (0 to 2) selects the sprite codes, the placement offsets and the
 * frame id released on reset. canEnter is the tap handler: a hit on a registered object at the
 * sprite position stores that object as route and starts fading in a bar showing its remaining
 * time, which fades out again two seconds later. animate advances both sprites and interpolators
 * and drops the active frame once its animation finishes.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.GameState;
import app.economy.MusicPlayer;
import app.font.FontTable;
import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.game.board3.HudLayout;
import app.game.board3.SceneObjectRegistry;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.webservice.Placement;

public final class TrainView
{
    private short code;
    private SpritePlayer sprite;
    private SpritePlayer shadow;
    private Rect2 bounds;
    private int stationId;
    private int slot;
    private Interpolator progress;
    private Interpolator countdown;
    /**
     * True while frame 1 plays; animate clears it when the sprite's frames finish.
     */
    private boolean active;
    /**
     * Active time after which draw fades the countdown bar out.
     */
    private long startTime;
    /**
     * Bar inset from the panel corner; halved once for all instances when the first instance is
     * built while paused.
     */
    private static int markerX = 0xf;
    private static int markerY = 0x14;
    /**
     * Set only by canEnter; the bar is drawn only after countdown has a target above zero, which
     * canEnter sets together with this.
     */
    private Shot route;
    private Point2D labelPos;
    public static short[][] iconCodesA = {
            {0x3BC0, 0x3BB4, 0x3BBA}, 
            {0x3BBF, 0x3BB3, 0x3BB9}, 
            {0x3BC1, 0x3BB5, 0x3BBB}
        };
    public static short[][] iconCodesB = {
            {0x3BC3, 0x3BB7, 0x3BBD}, 
            {0x3BC2, 0x3BB6, 0x3BBC}, 
            {0x3BC1, 0x3BB5, 0x3BBB}
        };
    /**
     * Indexed by slot and released by reset.
     */
    private int[] frameIds = {0x524, 0x515, 0x516};
    private static int margin;

    private static boolean sizeScaled = false;

    public TrainView(int slot, int stationId, short code)
    {

        // The static flag makes the halving happen at most once per run, even across many
        // instances.
        if (!sizeScaled)
        {
            sizeScaled = true;
            if (GameState.paused)
            {
                markerX /= 2;
                markerY /= 2;
            }
        }
        margin = 0xa0;
        this.bounds = new Rect2();
        this.stationId = stationId;
        this.code = code;
        this.slot = slot;
        // Column slot of each table supplies one frame, so slot must be 0, 1 or 2.
        short[] spriteCodes = {iconCodesA[0][slot], iconCodesA[1][slot], iconCodesA[2][slot]};
        this.sprite = new SpritePlayer(spriteCodes);
        short[] shadowCodes = {iconCodesB[0][slot], iconCodesB[1][slot], iconCodesB[2][slot]};
        this.shadow = new SpritePlayer(shadowCodes);
        // Placement offsets for the slot shift the HudLayout position before it is applied to both
        // sprites.
        Placement placement = GameState.serviceTable.placements[slot];
        Point2D point = HudLayout.positionFor(stationId, code);
        point.x += placement.offsetX;
        int y = point.y;
        point.y = placement.offsetY + y;
        this.sprite.setFromPacked(0x14FA);
        this.sprite.setSize(Effects.getWidth(0x14FA), Effects.getHeight(0x14FA));
        this.sprite.setPivot(Effects.getWidth(0x14FA) / 2, Effects.getPivotY(0x14FA));
        this.sprite.setPosition(point);
        this.shadow.setPosition(point);
        // progress runs in 16.16 fixed point towards 65536 and scales the bar width; countdown is
        // the bar's alpha towards 255 or 0.
        this.progress = new Interpolator(0, 15, 3);
        this.countdown = new Interpolator(0, 8);
        this.active = false;
    }

    public final int getSlot()
    {
        return this.slot;
    }

    public final Point2D getPosition()
    {
        return this.sprite.getPosition();
    }

    public final short getCode()
    {
        return this.code;
    }

    /**
     * Frame 2 differs from the active frame 1 and the idle frame 0 that setActive uses.
     */
    public final void reset()
    {
        this.sprite.setFrame(2);
        this.shadow.setFrame(2);
        this.active = false;
        CommandQueue.releaseSlot(this.frameIds[this.slot]);
    }

    /**
     * Culls against the rectangle from the latest draw call.
     */
    public final void animate(int step)
    {
        if (!this.sprite.intersects(this.bounds))
            return;
        this.sprite.advance(step);
        this.shadow.advance(step);
        // Leaving the active state when its animation ends returns both sprites to frame 0.
        if ((this.active) && (this.sprite.frames.isFinished()))
            setActive(false);
        this.progress.advance();
        this.countdown.advance();
    }

    /**
     * Called twice per frame: overlay false draws the main sprite, overlay true draws the overlay
     * sprite and the countdown bar.
     */
    public final void draw(Point2D origin, boolean overlay)
    {
        this.bounds.left = (origin.x - margin);
        this.bounds.top = (origin.y - margin);
        this.bounds.right = (1280 + this.bounds.left + margin * 2);
        this.bounds.bottom = (768 + this.bounds.top + margin * 2);
        if (!this.sprite.intersects(this.bounds))
            return;
        if (!overlay)
        {
            this.sprite.draw(origin, 0);
        }
        else
        {
            this.shadow.draw(origin, 0);
            // A non-zero alpha means the bar is visible or still fading out.
            int alpha = this.countdown.value;
            if (alpha > 0)
            {
                // remaining-time bar with the seconds left printed below it
                long l = this.route.getEndTime() - CurrencyTracker.getCurrentTime();
                // Bar width is 89 times the remaining fraction of the cooldown, minus 4, scaled by
                // progress; half the cooldown left at full progress gives 44-4 = 40.
                int i = ((int)(89L * l / this.route.getCooldown()) - 4) * this.progress.value / 65536;
                // Panel is placed relative to the route object's bounds, 58 left and 122 above,
                // then moved into screen space.
                int j = this.labelPos.x - 58 - origin.x;
                int k = this.labelPos.y - 33 - origin.y - 89;
                alpha = this.countdown.value;
                // Layers: background, body stretched to width i, an end cap placed at x + i, then
                // a top layer over everything.
                TileCache.drawSized(5360, j, k, false, 0, alpha);
                TileCache.drawBox(5362, j + markerX, k + markerY, false, 0, alpha, i * 65536, 65536);
                TileCache.drawSized(5363, j + markerX + i, k + markerY, false, 0, alpha);
                TileCache.drawSized(5361, j, k, false, 0, alpha);
                // Remaining time divided by 60, printed as an integer in a 116 by 26 box under the
                // bar.
                String str = "" + (int)(l / 60L);
                FontTable.measureText(str, 2);
                TileCache.drawSprite(j, k + (markerY + 9), 116, 26, str, 2, 0, 65536, true);
            }
            // Once two seconds have passed since the tap, the bar fades out towards alpha 0.
            if (this.startTime <= FrameTimer.getActiveTime())
                this.countdown.setTarget(0);
        }
    }

    /**
     * Only frames 1 and 0 are used here; reset uses frame 2.
     */
    public final void setActive(boolean enabled)
    {
        if (enabled)
        {
            this.sprite.setFrame(1);
            this.shadow.setFrame(1);
            this.active = true;
        }
        else
        {
            this.sprite.setFrame(0);
            this.shadow.setFrame(0);
            this.active = false;
        }
    }

    public final boolean isActive()
    {
        return this.active;
    }

    /**
     * A tap on the sprite with an object at its position starts the bar and returns false; a tap
     * with no object returns true; a miss returns false.
     */
    public final boolean canEnter(Point2D point)
    {
        boolean bool = this.sprite.containsPoint(point);
        if (bool)
        {
            Shot found = SceneObjectRegistry.findObjectAt(this.sprite.getPosition());
            if (found != null)
            {
                MusicPlayer.switchTrack(34, 0, true, true);
                MusicPlayer.rewind();
                this.route = found;
                CommandQueue.releaseSlot(1273);
                // Gives the bar two seconds of active time before it starts fading out.
                this.startTime = (FrameTimer.getActiveTime() + 2000L);
                this.labelPos = new Point2D(found.getBounds());
                // Restarting progress at zero makes the bar grow in from empty each time.
                this.progress.reset(0);
                this.countdown.setTarget(255);
                this.progress.setTarget(65536);
                return false;
            }
        }
        return bool;
    }

    public final int getStationId()
    {
        return this.stationId;
    }
}
