/*
 * Wraps one or more SongPlayer instances built from a list of asset ids, and keeps a world
 * position, an origin offset and a size (targetPos) from which it derives an axis-aligned bounds
 * rectangle for hit tests. Each setter for position, origin, size or scale calls recomputeBounds,
 * which skips work unless a tracked point changed since the last pass. switchFrameSet builds the
 * next player at once, but the swap only lands on the following advance. drawRotated culls against
 * a range around a reference point, then renders each channel of the current player in trackOrder.
 */
package app.sprite;

import app.frame.FrameTimer;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.TextureManager;
import synth.song.SongPlayer;

public final class AnimatedActor {
    private int startIndex;
    private Point originPos;
    private short[] frameValues;
    private Point targetPos;
    /**
     * Never changed after initialize, so drawAtOrigin always draws relative to the same fixed
     * point.
     */
    private Point scratchPos;
    private Point originCopy;
    /**
     * 1 means a player is waiting in nextFrameSet for advance to swap it in; 0 means nothing is
     * pending.
     */
    private int switchState;
    private short[] frameIds;
    /**
     * lastOrigin, lastEnd and lastWorld start at (-1, -1) so that they differ from freshly created
     * points and the first setter call recomputes.
     */
    private Point lastOrigin;
    private Point boundsPos;
    private short[] frameKeys;
    private Point worldPos;
    /**
     * The getters copy into these reused points, so each call returns the same object and
     * overwrites what an earlier caller got.
     */
    private Point worldPosCopy;
    private int pendingIndex;
    private Point lastWorld;

    private int frameCount;
    private Point lastEnd;

    public SongPlayer frameSet;
    private SongPlayer nextFrameSet;
    /**
     * Holds the replaced player for exactly one advance call, after which it is cleared.
     */
    private SongPlayer previousFrameSet;
    private long lastTime;
    /**
     * 16.16 fixed point, so 65536 draws and measures at natural size.
     */
    private int scale;

    /**
     * Index into frameIds of the player in frameSet; it changes only when a pending switch lands
     * in advance.
     */
    public int frameSetIndex;
    public boolean smoothing;
    public boolean mirrored;
    public boolean visible;
    public int opacity;
    public int rotation;
    public int state;
    public int drawRange;
    public Rect2 bounds;

    public AnimatedActor(short assetId) {
        this.startIndex = 0;
        this.frameIds = new short[1];
        this.frameIds[0] = assetId;
        this.initialize(this.frameIds, (short[]) null, (short[]) null);
    }

    public AnimatedActor(short assetId, short[] keys, short[] values) {
        this.startIndex = 0;
        this.frameIds = new short[1];
        this.frameIds[0] = assetId;
        this.initialize(this.frameIds, keys, values);
    }

    public AnimatedActor(short[] assetIds) {
        this.startIndex = 0;
        this.initialize(assetIds, (short[]) null, (short[]) null);
    }

    public AnimatedActor(short[] assetIds, short[] keys, short[] values) {
        this.startIndex = 0;
        this.initialize(assetIds, keys, values);
    }

    /**
     * Example, not mirrored at scale 65536, with origin (10,20), size (40,30) and world (100,200):
     * the bounds are 90..130 by 180..210. When mirrored, dx becomes 40-10=30, giving left 10 and
     * right -30; after the world offset that is 110 and 70, which the swap below orders into
     * 70..110.
     */
    private void recomputeBounds(boolean forceRecompute) {
        // Scale is not among the tracked points, so setScale forces a pass through forceRecompute.
        if (forceRecompute || originPos.x != lastOrigin.x || originPos.y != lastOrigin.y || targetPos.x != lastEnd.x || targetPos.y != lastEnd.y || lastWorld.x != worldPos.x || lastWorld.y != worldPos.y) {
            lastOrigin.copyFrom(originPos);
            lastEnd.copyFrom(targetPos);
            int dx = originPos.x;
            int dy = originPos.y;
            lastWorld.copyFrom(worldPos);
            if (mirrored) {
                dx = targetPos.x - dx;
                bounds.left = -dx + targetPos.x;
                bounds.top = -dy;
                bounds.right = -dx;
                bounds.bottom = -dy + targetPos.y;
            } else {
                bounds.left = -dx;
                bounds.top = -dy;
                bounds.right = -dx + targetPos.x;
                bounds.bottom = -dy + targetPos.y;
            }

            // scale is 16.16 fixed point
            if (scale != 65536) {
                bounds.left = bounds.left * scale / 65536;
                bounds.top = bounds.top * scale / 65536;
                bounds.right = bounds.right * scale / 65536;
                bounds.bottom = bounds.bottom * scale / 65536;
            }

            bounds.left += worldPos.x;
            bounds.top += worldPos.y;
            bounds.right += worldPos.x;
            bounds.bottom += worldPos.y;
            int temp;
            // Mirroring or a negative scale can leave the edges reversed; these swaps keep left <=
            // right and top <= bottom for containsPoint and intersects.
            if (bounds.left > bounds.right) {
                temp = bounds.left;
                bounds.left = bounds.right;
                bounds.right = temp;
            }

            if (bounds.top > bounds.bottom) {
                temp = bounds.top;
                bounds.top = bounds.bottom;
                bounds.bottom = temp;
            }

        }
    }

    /**
     * frameIds must hold at least startIndex+1 ids. The key and value arrays may be null, as three
     * of the four constructors pass them, and are handed unchanged to every player created.
     */
    private void initialize(short[] frameIds, short[] frameMap, short[] reverseFrameMap) {
        this.drawRange = 480;
        this.switchState = 0;
        this.state = 0;
        this.worldPosCopy = new Point();
        this.boundsPos = new Point();
        this.originCopy = new Point();
        this.worldPos = new Point();
        this.targetPos = new Point();
        this.originPos = new Point();
        this.lastEnd = new Point(-1, -1);
        this.lastOrigin = new Point(-1, -1);
        this.lastWorld = new Point(-1, -1);
        this.bounds = new Rect2();
        this.visible = true;
        this.mirrored = false;
        this.smoothing = true;
        this.rotation = 0;
        this.opacity = 255;
        this.scale = 65536;
        this.frameSetIndex = -1;
        this.frameIds = frameIds;
        this.frameCount = frameIds.length;
        this.frameSetIndex = this.startIndex;
        this.frameKeys = frameMap;
        this.frameValues = reverseFrameMap;
        // Only the player for the start index is built here; the others are built on demand by
        // switchFrameSet.
        this.frameSet = SongPlayer.createPlayer(this.frameIds[this.frameSetIndex], this.frameKeys, this.frameValues);
        this.scratchPos = new Point();
        // Seeds lastTime so that the first tick measures from construction.
        this.lastTime = FrameTimer.getActiveTime();
    }

    public final Point getTargetPos() {
        this.boundsPos.copyFrom(this.targetPos);
        return this.boundsPos;
    }

    public final void stop() {
        this.frameSet.sendPendingCommands(true);
    }

    /**
     * An out-of-range id, or the id already playing, is ignored. A second call before advance
     * replaces the pending player, so the last request wins. The id is compared with the current
     * index, not the pending one.
     */
    public final void switchFrameSet(int id) {
        if (id >= 0 && id < this.frameCount && id != this.frameSetIndex) {
            // the swap itself happens on the next advance()
            this.nextFrameSet = SongPlayer.createPlayer(this.frameIds[id], this.frameKeys, this.frameValues);
            this.nextFrameSet.sendPendingCommands(false);
            this.pendingIndex = id;
            this.switchState = 1;
        }

    }

    public final void setTarget(int x, int y) {
        this.targetPos.x = x;
        this.targetPos.y = y;
        this.recomputeBounds(false);
    }

    public final void drawAt(Point position) {
        this.drawRotated(position, 0);
    }

    /**
     * The draw offset is the world position minus the reference point. The rotation is folded into
     * 0..359 for positive values: -90 gives 270 and 450 gives 90.
     */
    public final void drawRotated(Point position, int fixedPointRotation) {
        if (this.visible) {
            int dx = this.worldPos.x - position.x;
            int dy = this.worldPos.y - position.y;
            int rotation = this.rotation + fixedPointRotation;
            int angle;
            if (rotation < 0) {
                angle = 360 - -rotation % 360;
            } else {
                angle = rotation % 360;
            }

            // The window is asymmetric. With the default drawRange of 480, dx must lie strictly
            // between -480 and 1120, and dy strictly between -480 and 864.
            if (dy < this.drawRange + 384 && dy > -this.drawRange && dx < this.drawRange + 640 && dx > -this.drawRange) {
                SongPlayer songPlayer = this.frameSet;
                boolean flipX = this.mirrored;
                // maps 0..255 onto 1..65536
                int opacity = this.opacity * 257 + 1;
                int scale = this.scale;

                // Channels are rendered in the order trackOrder lists them, with the same scale on
                // both axes.
                for (int i = 0; i < songPlayer.trackOrder.length; i++) {
                    songPlayer.channels[songPlayer.trackOrder[i]].render(dx, dy, flipX, angle * 40, opacity, scale, scale);
                }
            }
        }
    }

    /**
     * If sourceFrame is already present, its value is overwritten in place. Otherwise both arrays
     * are rebuilt one longer with the new pair appended, and the new arrays reach only players
     * created afterwards by switchFrameSet.
     */
    public final void putMapping(short sourceFrame, short targetFrame) {
        for (int i = 0; i < this.frameKeys.length; i++) {
            if (this.frameKeys[i] == sourceFrame) {
                this.frameValues[i] = targetFrame;
                return;
            }
        }

        short[] keys = new short[this.frameKeys.length + 1];
        short[] values = new short[this.frameValues.length + 1];
        int i = 0;

        for (i = 0; i < this.frameKeys.length; i++) {
            keys[i] = this.frameKeys[i];
        }

        for (i = 0; i < this.frameValues.length; i++) {
            values[i] = this.frameValues[i];
        }

        keys[this.frameKeys.length] = sourceFrame;
        values[this.frameValues.length] = targetFrame;
        this.frameKeys = keys;
        this.frameValues = values;
    }

    /**
     * The comparisons are strict, so points lying exactly on an edge are outside.
     */
    public final boolean containsPoint(int x, int y) {
        return this.bounds.left < x && this.bounds.right > x && this.bounds.top < y && this.bounds.bottom > y;
    }

    public final boolean containsPoint(Point position) {
        return this.containsPoint(position.x, position.y);
    }

    public final boolean intersects(Rect2 other) {
        return this.bounds.intersects(other);
    }

    public final Point getWorldPos() {
        this.worldPosCopy.copyFrom(this.worldPos);
        return this.worldPosCopy;
    }

    /**
     * dt is the FrameTimer difference since the end of the previous advance, narrowed to int.
     */
    public final void tick() {
        long now = FrameTimer.getActiveTime();
        int dt = (int) (now - this.lastTime);
        this.advance(dt);
    }

    /**
     * On the call that performs a pending swap, neither player is advanced; the new player starts
     * advancing on the next call. Bounds are rechecked either way, and lastTime is reset so that
     * the next tick measures from here.
     */
    public final void advance(int dt) {
        if (this.previousFrameSet != null) {
            this.previousFrameSet = null;
        }

        switch (this.switchState) {
            case 0:
                this.frameSet.advance(dt);
                break;
            case 1:
                SongPlayer songPlayer = this.frameSet;
                this.previousFrameSet = songPlayer;
                this.frameSet = this.nextFrameSet;
                this.frameSetIndex = this.pendingIndex;
                this.switchState = 0;
                break;
            default:
                break;
        }

        this.recomputeBounds(false);
        this.lastTime = FrameTimer.getActiveTime();
    }

    public final void setWorldPos(int x, int y) {
        this.worldPos.x = x;
        this.worldPos.y = y;
        this.recomputeBounds(false);
    }

    public final void setWorldPos(Point position) {
        this.worldPos.copyFrom(position);
        this.recomputeBounds(false);
    }

    public final Point getOriginPos() {
        this.originCopy.copyFrom(this.originPos);
        return this.originCopy;
    }

    public final void drawAtOrigin() {
        this.drawRotated(this.scratchPos, 0);
    }

    /**
     * The pending player is restarted too, so a switch that lands later starts at the same index.
     */
    public final void setFrameIndex(int frameIndex) {
        this.frameSet.restart(frameIndex);
        if (this.nextFrameSet != null) {
            this.nextFrameSet.restart(frameIndex);
        }

    }

    public final void setOrigin(int x, int y) {
        this.originPos.x = x;
        this.originPos.y = y;
        this.recomputeBounds(false);
    }

    public final void setScale(int scale) {
        this.scale = scale;
        this.recomputeBounds(true);
    }

    /**
     * Uses the texture's width and height as the size and its offsets as the origin. Each of the
     * two setters recomputes the bounds in turn.
     */
    public final void setTransform(int spriteId) {
        int width = TextureManager.getWidth(spriteId);
        int height = TextureManager.getHeight(spriteId);
        int offsetX = TextureManager.getOffsetX(spriteId);
        int offsetY = TextureManager.getOffsetY(spriteId);
        this.setTarget(width, height);
        this.setOrigin(offsetX, offsetY);
    }
}
