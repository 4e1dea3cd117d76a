package app.animation;

import app.collision.Rect2;
import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.geometry2.Point2D;
import app.sequence.EventSequencer;

/**
 * Sprite driven by one EventSequencer per frame. setFrame queues a frame switch, and the next
 * advance swaps it in. Bounds come from origin, size (targetPosition), position, scale and
 * mirroring.
 */
public final class SpritePlayer {

    // ── Frame state ───────────────────────────────────────────────────────────

    public EventSequencer frames;
    private int     frameCount;
    public int     currentFrame;
    private int     startFrame = 0;
    private EventSequencer previousFrames;
    private EventSequencer nextFrames;
    private int     pendingFrame;
    private long    lastUpdate;
    private int     transitionState;
    private short[] frameKeys;
    private short[] frameValues;
    private short[] frameList;

    // ── Spatial state ─────────────────────────────────────────────────────────

    private Point2D  position;
    private Point2D  previousOrigin;  // origin at last bounds calc
    private Point2D  previousPosition; // position at last bounds calc

    public Rect2     bounds;
    private Point2D  origin;       // pixel offset of the sprite's anchor

    private int     scale;        // 0x10000 = 1:1
    private Point2D  startPosition;
    private Point2D  targetCopy;
    private Point2D  originCopy;
    private Point2D  previousTarget;  // target at last bounds calc
    private Point2D  targetPosition;
    private Point2D  positionCopy;

    // ── Rendering state ───────────────────────────────────────────────────────

    public int     layer;
    public boolean mirrored;     // horizontal flip
    public int     alpha;        // 0x00–0xFF
    public boolean visible;
    public boolean autoAdvance;
    public int     rotation;     // degrees
    public int     cullMargin;   // pixel margin for off-screen culling

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Single frame, no marker overrides. */
    public SpritePlayer(short frameId) {
        this.frameList = new short[1];
        this.frameList[0] = frameId;
        initFrames(this.frameList, null, null);
    }

    /** Single frame with per-slot marker overrides. */
    public SpritePlayer(short frameId,
                         short[] markerKeys, short[] markerValues) {
        this.frameList = new short[1];
        this.frameList[0] = frameId;
        initFrames(this.frameList, markerKeys, markerValues);
    }

    /** Multiple frames, start at frame 0, no marker overrides. */
    public SpritePlayer(short[] frameList) {
        initFrames(frameList, null, null);
    }

    /** Multiple frames with marker overrides. */
    public SpritePlayer(short[] frameList,
                         short[] markerKeys, short[] markerValues) {
        initFrames(frameList, markerKeys, markerValues);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Bounds recalculation
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Recompute the sprite's world-space bounding rect from origin, targetPosition,
     * position, and scale. Skips recalculation if none of the relevant state has
     * changed since the last call (unless force is true).
     *
     * @param force  unconditional recalculation (used on scale change)
     */
    private void updateBounds(boolean force) {
        // Only origin, targetPosition and position are compared, so a scale change must pass
        // force. The previous values start at (-1,-1), so the first call after construction always
        // computes.
        if (!force
                && origin.x == previousOrigin.x
                && origin.y == previousOrigin.y
                && targetPosition.x == previousTarget.x
                && targetPosition.y == previousTarget.y
                && previousPosition.x == position.x
                && position.y == previousPosition.y)
            return;

        previousOrigin.copyFrom(origin);
        previousTarget.copyFrom(targetPosition);
        previousPosition.copyFrom(position);

        int ox = origin.x;
        int oy = origin.y;

        // Compute raw offsets relative to origin, mirrored if needed
        if (mirrored) {
            // The box is reflected around the anchor. With origin.x 10 and width 40, the
            // unmirrored box spans -10..30. Mirrored gives left 10 and right -30, which the swap
            // below turns into -30..10.
            int mirrorOffset = targetPosition.x - ox;
            bounds.left   = -mirrorOffset + targetPosition.x;
            bounds.top    = -oy;
            bounds.right  = -mirrorOffset;
            bounds.bottom = -oy + targetPosition.y;
        } else {
            bounds.left   = -ox;
            bounds.top    = -oy;
            bounds.right  = -ox + targetPosition.x;
            bounds.bottom = -oy + targetPosition.y;
        }

        // Apply fixed-point scale (65536 = 1:1)
        if (scale != 0x10000) {
            // 16.16 fixed point, truncating toward zero: scale 0x8000 turns -10 into -5. Each
            // coordinate times scale must fit in an int, e.g. |coordinate| up to 32767 at 1:1.
            bounds.left   = bounds.left   * scale / 0x10000;
            bounds.top    = bounds.top    * scale / 0x10000;
            bounds.right  = bounds.right  * scale / 0x10000;
            bounds.bottom = bounds.bottom * scale / 0x10000;
        }

        // Translate to world space
        bounds.left   += position.x;
        bounds.top    += position.y;
        bounds.right  += position.x;
        bounds.bottom += position.y;

        // Ensure left < right and top < bottom (mirrored coords may invert)
        if (bounds.left > bounds.right) {
            // Needed after mirroring and after a negative scale.
            int tmp = bounds.left;
            bounds.left  = bounds.right;
            bounds.right = tmp;
        }
        if (bounds.top > bounds.bottom) {
            int tmp = bounds.top;
            bounds.top    = bounds.bottom;
            bounds.bottom = tmp;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Initialisation
    // ──────────────────────────────────────────────────────────────────────────

    private void initFrames(short[] frameList,
                             short[] frameKeys, short[] frameValues) {

        // Margin beyond the 1280×768 view within which draw still renders.
        this.cullMargin = 1280;
        this.transitionState = 0;
        this.layer = 0;
        // Spatial
        positionCopy     = new Point2D();
        targetCopy       = new Point2D();
        originCopy       = new Point2D();
        position         = new Point2D();
        targetPosition   = new Point2D();
        origin           = new Point2D();
        previousTarget   = new Point2D(-1, -1);
        previousOrigin   = new Point2D(-1, -1);
        previousPosition = new Point2D(-1, -1);
        bounds           = new Rect2();
        // Rendering
        this.visible = true;
        this.mirrored = false;
        this.autoAdvance = true;
        this.rotation = 0;
        // Colour / alpha
        this.alpha = 255;
        this.scale = 65536;
        // Animation
        this.currentFrame = -1;
        this.frameList = frameList;
        this.frameCount = frameList.length;
        // frameList must hold at least one id, since frame 0 is built at once. frameKeys and
        // frameValues may be null here.
        this.currentFrame = startFrame;
        this.frameKeys  = frameKeys;
        this.frameValues = frameValues;
        this.frames = EventSequencer.create(
            this.frameList[this.currentFrame], this.frameKeys, this.frameValues);
        this.startPosition = new Point2D();
        // Starting point for the first update() delta.
        this.lastUpdate = FrameTimer.getActiveTime();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Frame transition
    // ──────────────────────────────────────────────────────────────────────────

    public final Point2D getTarget() {
        // Returns the same reused point on every call, and the next call overwrites it.
        // getPosition and getOrigin work the same way, so copy the result to keep it.
        targetCopy.copyFrom(targetPosition);
        return targetCopy;
    }

    public final void refresh() {
        this.frames.applyMarkers(true);
    }

    /**
     * Queue a switch to the given frame index; it takes effect on the next advance().
     * Marker sequences for the incoming frame are seeded immediately.
     */
    public final void setFrame(int frameIndex) {
        // Out-of-range indices and the current index are ignored. A second call before advance
        // replaces the queued sequencer.
        if (frameIndex >= 0 && frameIndex < this.frameCount && frameIndex != this.currentFrame) {
            if (this.transitionState == 1) {
                boolean snapshot = this.autoAdvance;
            }
            this.nextFrames = EventSequencer.create(
                this.frameList[frameIndex], this.frameKeys, this.frameValues);
            this.nextFrames.applyMarkers(false);
            this.pendingFrame = frameIndex;
            this.transitionState = 1;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Spatial state
    // ──────────────────────────────────────────────────────────────────────────

    /** Set the sprite's width and height used for its bounds. */
    public final void setTarget(int x, int y) {
        targetPosition.x = x;
        targetPosition.y = y;
        updateBounds(false);
    }

    /** Draw the sprite relative to the given view position with no extra rotation. */
    public final void drawAt(Point2D pos) {
        draw(pos, 0);
    }

    /**
     * Render the current frame at the sprite's world position, applying transforms.
     */
    public final void draw(Point2D pos, int extraRotation) {
        if (!this.visible)
            return;

        int dx = position.x - pos.x;
        int dy = position.y - pos.y;
        int rot = rotation + extraRotation;
        // Brings rotation into whole degrees, e.g. -90 becomes 270 and 450 becomes 90.
        if (rot < 0) rot = 360 - (-rot % 360);
        else         rot = rot % 360;

        // The sprite is culled when its offset reaches cullMargin or more outside the 1280×768
        // view on any side.
        if (dy >= cullMargin + 768
                || dy <= -cullMargin
                || dx >= cullMargin + 1280
                || dx <= -cullMargin)
            return;

        EventSequencer seq = this.frames;
        boolean flip = this.mirrored;
        int alphaVal = this.alpha * 257 + 1; // map 0..255 to 1..65536
        int s = this.scale;
        // Channels are drawn in channelIndex order, each with the same offset, flip, alpha and
        // scale.
        for (int i = 0; i < seq.channelIndex.length; ++i)
            seq.channels[seq.channelIndex[i]].draw(dx, dy, flip, rot * 40, alphaVal, s, s);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Query helpers
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Override the value associated with a marker key for this sprite.
     * Adds the key if it is not already present.
     */
    public final void setFrameMapping(short key, short value) {
        if (this.frameKeys == null) {
            this.frameKeys   = new short[0];
            this.frameValues = new short[0];
        }
        for (int i = 0; i < this.frameKeys.length; ++i) {
            if (this.frameKeys[i] == key) {
                this.frameValues[i] = value;
                return;
            }
        }

        // The arrays are replaced rather than resized, so references taken earlier do not see the
        // appended pair.
        short[] keys   = new short[this.frameKeys.length   + 1];
        short[] values = new short[this.frameValues.length + 1];
        for (int i = 0; i < this.frameKeys.length;   ++i) keys[i]   = this.frameKeys[i];
        for (int i = 0; i < this.frameValues.length; ++i) values[i] = this.frameValues[i];
        keys[this.frameKeys.length]     = key;
        values[this.frameValues.length] = value;
        this.frameKeys   = keys;
        this.frameValues = values;
    }

    /**
     * Return true if the world point (x, y) falls strictly inside the sprite's
     * bounding rect (exclusive on all edges).
     */
    public final boolean contains(int x, int y) {
        return bounds.left < x && bounds.right  > x
            && bounds.top  < y && bounds.bottom > y;
    }

    /** Return true if the point falls strictly inside the sprite's bounding rect. */
    public final boolean containsPoint(Point2D pt) {
        return contains(pt.x, pt.y);
    }

    /**
     * Return true if this sprite's bounding rect overlaps r.
     * Delegates to Rect2.intersects().
     */
    public final boolean intersects(Rect2 r) {
        return this.bounds.intersects(r);
    }

    public final Point2D getPosition() {
        positionCopy.copyFrom(position);
        return positionCopy;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Update / tick
    // ──────────────────────────────────────────────────────────────────────────

    /** Advance animation state by the time elapsed since the last update. */
    public final void update() {
        // The elapsed time is narrowed to int.
        advance((int)(FrameTimer.getActiveTime() - lastUpdate));
    }

    /**
     * Advance animation state by a caller-supplied tick delta.
     */
    public final void advance(int dt) {
        // previousFrames keeps the outgoing sequencer for exactly one advance.
        if (this.previousFrames != null)
            this.previousFrames = null;

        switch (this.transitionState) {
            case 0:
                this.frames.advance(dt);
                break;
            case 1:
                // On the switching tick the incoming sequencer is installed without being
                // advanced, so that tick's dt is applied to no frame.
                this.previousFrames = this.frames;
                this.frames = this.nextFrames;
                this.currentFrame = this.pendingFrame;
                this.transitionState = 0;
                break;
        }

        updateBounds(false);
        this.lastUpdate = FrameTimer.getActiveTime();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // State setters
    // ──────────────────────────────────────────────────────────────────────────

    /** Set the sprite's world-space position. */
    public final void setPosition(int x, int y) {
        this.position.x = x;
        this.position.y = y;
        updateBounds(false);
    }

    /** Set the sprite's world-space position from a Point2D (copied). */
    public final void setPosition(Point2D pt) {
        this.position.copyFrom(pt);
        updateBounds(false);
    }

    /** Return the origin offset, copied into a reused point. */
    public final Point2D getOrigin() {
        originCopy.copyFrom(origin);
        return originCopy;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Rendering
    // ──────────────────────────────────────────────────────────────────────────

    /** Render the current frame relative to the saved startPosition. */
    public final void drawAtStart() {
        draw(startPosition, 0);
    }

    /** Seek the current and pending marker sequencers to the given tick position. */
    public final void setOpacity(int tick) {
        this.frames.seek(tick);
        if (this.nextFrames != null)
            this.nextFrames.seek(tick);
    }

    /**
     * Set the origin offset that is subtracted from the position when the
     * bounds are computed.
     */
    public final void setOrigin(int originX, int originY) {
        origin.x = originX;
        origin.y = originY;
        updateBounds(false);
    }

    /** Set the fixed-point scale factor (0x10000 = 1:1). Always triggers bounds recalculation. */
    public final void setScale(int fixedScale) {
        this.scale = fixedScale;
        // Forced because updateBounds does not compare scale.
        updateBounds(true);
    }

    /**
     * Set size and origin from the dimensions of the given image id.
     * Both are applied via setTarget / setOrigin and trigger a bounds update.
     */
    public final void setFromPacked(int packedOrigin) {
        setTarget(Effects.getWidth(packedOrigin), Effects.getHeight(packedOrigin));
        setOrigin(Effects.getOriginX(packedOrigin), Effects.getOriginY(packedOrigin));
    }
}
