/*
 * Plays a set of AnimationClips, picking a frame from elapsed time and drawing it through
 * SpriteCache, while keeping a bounds rectangle sized from TextureManager data. Frame and clip
 * changes are first requested in nextFrame and pendingSequence with the sprite preloaded, and take
 * effect on a later tick once holdTicks counts down. With keepPrevious set, the outgoing frame's
 * sprite is released a tick after the switch. A non-looping clip other than clip 0 falls back to
 * clip 0 when it ends if loop is set.
 */
package app.sprite;

import app.geom.Rect2;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.util.EvtaNex;

public final class SpriteAnimator {
    private Point position;

    public boolean loop;
    private int pendingPhase;
    private int nextFrame;
    /**
     * Clip selected by init.
     */
    private int startSequence = 0;
    private int frameIndex;
    public int pendingSequence;
    public int scale;

    private int sequenceCount;
    /**
     * Number of ticks a requested change waits, and the number of ticks an outgoing sprite is kept
     * before release.
     */
    private int startTick = 1;
    private Point anchor;
    private Point sizeOverride;
    private Point origin;
    private boolean mirrored;


    private int prevFrame;
    public long elapsed;
    /**
     * Makes the next tick reset elapsed to zero instead of adding dt, so a newly played clip
     * starts from its beginning.
     */
    private boolean justSwitched;
    public AnimationClip[] sequences;
    private boolean sizeOverridden;

    public int offset = 0;
    public Rect2 bounds;
    public boolean visible;
    public int rotation;
    public int alpha;
    public int sequenceIndex;
    private int holdTicks;
    private int releaseTicks;
    private boolean keepPrevious;

    public SpriteAnimator(AnimationClip clip) {
        sequences = new AnimationClip[1];
        sequences[0] = clip;
        init(sequences, true);
    }

    public SpriteAnimator(AnimationClip clip, boolean keepPrevious) {
        sequences = new AnimationClip[1];
        sequences[0] = clip;
        init(sequences, keepPrevious);
    }

    public SpriteAnimator(AnimationClip[] clips, boolean keepPrevious) {
        init(clips, keepPrevious);
    }

    /**
     * The angle is folded into 0..359 the same way as the rotation in AnimatedActor. The caller's
     * scale is combined with this.scale through EvtaNex.mulFixed.
     */
    private void drawFrame(Point at, int clipIndex, int scale) {
        if (visible) {
            int dx = position.x - at.x;
            int dy = position.y - at.y;
            int rotation = this.rotation + 0;
            int angle;
            if (rotation < 0) {
                angle = 360 - -rotation % 360;
            } else {
                angle = rotation % 360;
            }

            SpriteCache.drawSpriteFlipped(sequences[sequenceIndex].frames[frameIndex], dx, dy, mirrored, angle, alpha, EvtaNex.mulFixed(scale, this.scale));
        }
    }

    /**
     * The clip array must not be empty, and the start clip must have a frame, because its first
     * sprite is preloaded here.
     */
    private void init(AnimationClip[] sequences, boolean keepPrevious) {
        pendingPhase = 0;
        offset = 0;
        position = new Point();
        sizeOverride = new Point();
        anchor = new Point();
        bounds = new Rect2();
        visible = true;
        mirrored = false;
        sizeOverridden = false;
        rotation = 0;
        alpha = 255;
        scale = 65536;
        this.sequences = sequences;
        sequenceCount = this.sequences.length;
        sequenceIndex = startSequence;
        frameIndex = 0;
        SpriteCache.load(this.sequences[sequenceIndex].frames[frameIndex]);
        origin = new Point();
        elapsed = 0L;
        nextFrame = -1;
        pendingSequence = -1;
        justSwitched = false;
        holdTicks = 0;
        releaseTicks = 0;
        prevFrame = -1;
        this.keepPrevious = keepPrevious;
        loop = true;
    }

    /**
     * Texture width and height must be nonzero. Example: a 40x20 sprite with offset (10,5) at
     * scale 65536 gives anchor fractions of 16384 each, an anchor of (10,5) and bounds of -10..30
     * by -5..15. At scale 131072 the size becomes 80x40 and the bounds -20..60 by -10..30.
     * Mirrored, left is -(width - anchorX) and right is anchorX.
     */
    private void updateBounds() {
        short spriteId = sequences[sequenceIndex].frames[frameIndex];
        int width = TextureManager.getWidth(spriteId);
        int height = TextureManager.getHeight(spriteId);
        int offsetX = TextureManager.getOffsetX(spriteId);
        int offsetY = TextureManager.getOffsetY(spriteId);
        // anchor as a 16.16 fraction of the sprite size
        int anchorX = offsetX * 65536 / width;
        int anchorY = offsetY * 65536 / height;
        int scaledWidth = scale * width / 65536;
        int scaledHeight = scale * height / 65536;
        // The override replaces only the size; the anchor fraction still comes from the texture's
        // own offsets.
        if (sizeOverridden) {
            scaledWidth = sizeOverride.x * scale / 65536;
            scaledHeight = sizeOverride.y * scale / 65536;
        }

        anchorX = scaledWidth * anchorX / 65536;
        anchorY = scaledHeight * anchorY / 65536;
        if (mirrored) {
            width = scaledWidth - anchorX;
            bounds.left = -width;
            bounds.top = -anchorY;
            bounds.right = scaledWidth + -width;
            bounds.bottom = scaledHeight + -anchorY;
        } else {
            bounds.left = -anchorX;
            bounds.top = -anchorY;
            bounds.right = scaledWidth + -anchorX;
            bounds.bottom = scaledHeight + -anchorY;
        }

        bounds.left += position.x;
        bounds.top += position.y;
        bounds.right += position.x;
        bounds.bottom += position.y;
    }

    /**
     * Returns a new point on each call, so callers may keep or change it freely.
     */
    public final Point getPosition() {
        return new Point(position);
    }

    public final void draw() {
        drawFrame(origin, 0, 65536);
    }

    /**
     * Out-of-range indexes and the clip already playing are ignored. The new clip is queued at
     * frame 0 and applied after holdTicks, as in tick.
     */
    public final void play(int clipIndex) {
        if (clipIndex >= 0 && clipIndex < sequenceCount && clipIndex != sequenceIndex) {
            SpriteCache.load(sequences[clipIndex].frames[0]);
            pendingSequence = clipIndex;
            nextFrame = 0;
            pendingPhase = 1;
            justSwitched = true;
            holdTicks = startTick;
        }
    }

    public final void setSize(int width, int height) {
        sizeOverridden = true;
        sizeOverride.x = width;
        sizeOverride.y = height;
        updateBounds();
    }

    public final boolean intersects(Rect2 other) {
        return bounds.intersects(other);
    }

    public final void drawAt(Point at) {
        drawFrame(at, 0, 65536);
    }

    public final void moveTo(Point p) {
        position.copyFrom(p);
        updateBounds();
    }

    /**
     * The steps run in this order: update elapsed, apply any due request, count down or release
     * the previous sprite, schedule the next frame from the time, then refresh the bounds.
     */
    public final void tick(int dt) {
        if (justSwitched) {
            elapsed = 0L;
            justSwitched = false;
        } else {
            elapsed += dt;
        }

        // a requested frame is applied only after the hold ticks have passed
        if (holdTicks > 0) {
            holdTicks--;
        } else if (nextFrame != -1) {
            // Records the outgoing sprite id. Because releaseTicks is decremented to zero later in
            // this same tick, the sprite is released on the following tick.
            if (keepPrevious) {
                prevFrame = sequences[sequenceIndex].frames[frameIndex];
                releaseTicks = startTick;
            }

            frameIndex = nextFrame;
            if (pendingSequence != -1) {
                sequenceIndex = pendingSequence;
            }

            nextFrame = -1;
            pendingSequence = -1;
        }

        if (releaseTicks > 0) {
            releaseTicks--;
        } else if (releaseTicks != -1 && prevFrame != -1) {
            TextureManager.releaseSprite(prevFrame);
            prevFrame = -1;
        }

        int framesPerSecond = sequences[sequenceIndex].framesPerSecond;
        if (framesPerSecond > 0) {
            // framesPerSecond must be 1..1000 so frameMs is nonzero, and a clip needs frames. For
            // example, 10 fps gives 100 ms per frame, and 5 frames give 500 ms.
            int frameMs = 1000 / framesPerSecond;
            int totalMs = sequences[sequenceIndex].frames.length * frameMs;
            if (elapsed >= totalMs) {
                // A finished non-looping clip with index 0 is treated like a looping one, so this
                // fallback never leaves clip 0.
                if (!sequences[sequenceIndex].looping && sequenceIndex > 0) {
                    if (loop) {
                        elapsed = 0L;
                        nextFrame = 0;
                        pendingSequence = 0;
                        SpriteCache.load(sequences[pendingSequence].frames[nextFrame]);
                        holdTicks = startTick;
                    } else {
                        // Holds elapsed one millisecond short of the end, so the last frame stays
                        // selected.
                        elapsed = totalMs - 1;
                    }
                } else if (loop) {
                    // Keeps the overshoot: with totalMs 500, elapsed 530 becomes 30, which is
                    // frame 0.
                    elapsed -= totalMs;
                } else {
                    elapsed = totalMs - 1;
                }
            }

            // With 100 ms frames, elapsed 230 picks frame 2. A new frame is only scheduled when no
            // request is pending, so a queued clip switch is not overwritten.
            int nextIndex = (int) (elapsed % totalMs) / frameMs;
            if (nextIndex != frameIndex && nextFrame == -1) {
                nextFrame = nextIndex;
                SpriteCache.load(sequences[sequenceIndex].frames[nextFrame]);
                holdTicks = startTick;
            }
        }

        updateBounds();
    }

    public final void moveTo(int x, int y) {
        position.x = x;
        position.y = y;
        updateBounds();
    }

    public final void drawScaled(int scale) {
        drawFrame(origin, 0, scale);
    }
}
