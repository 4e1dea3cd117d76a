/*
 * Plays a set of AnimationSequence clips by elapsed time. It keeps a screen bounding box in step
 * with the current frame, and draws that frame through TileCache. advance(dt) adds to elapsed,
 * works out which frame should be showing, and queues it in pendingFrame, locking its tile at
 * once. The queued frame is committed only after frameHoldTicks more calls. setSequence feeds the
 * same queue to switch clips. With trackPrevious, the outgoing frame id is handed to
 * Effects.release after a countdown. Bounds are rebuilt from Effects frame metrics by advance,
 * setPosition and setSize, and intersects reads them.
 */
package app.animation;

import app.collision.Rect2;
import app.font.Effects;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;

public final class AnimationPlayer {

    // ── Sequence / frame position ─────────────────────────────────────────────

    private int sequenceCount;
    public int sequenceIndex;
    private int frameIndex;
    /**
     * Never reassigned here, so initSequences always starts playback at sequence 0, frame 0.
     */
    private int startSequence = 0;
    /**
     * -1 means no clip switch is queued. Otherwise advance copies it into sequenceIndex when
     * pendingFrame is committed.
     */
    public int nextSequence;

    // ── Timing ────────────────────────────────────────────────────────────────

    private int frameHoldCount; // remaining ticks before next update
    /**
     * With the value 1, a change queued during one advance is held through the next call and
     * committed on the call after that.
     */
    private int frameHoldTicks = 1; // ticks to hold before a frame change is committed
    /**
     * -1 means nothing is queued. While a frame is pending, advance will not queue another.
     */
    private int pendingFrame;
    private int previousFrame;
    private int previousFrameTTL;
    /**
     * Compared with durations built from 1000 / frameRate, so dt is expected in milliseconds.
     */
    public long elapsed;

    // ── Playback flags ────────────────────────────────────────────────────────

    public boolean looping;
    private boolean restartPending;
    private boolean trackPrevious;
    private int transitioning;

    // ── Sequence data ─────────────────────────────────────────────────────────

    public AnimationSequence[] sequences;
    public int tickCount;

    // ── Spatial state ─────────────────────────────────────────────────────────

    public Rect2    bounds;  // axis-aligned bounding box in target pixel space
    private Point2D customSize;
    private Point2D position;
    private Point2D scratchPoint;
    private boolean hasCustomSize;
    /**
     * A zero point, so drawAtOrigin and drawWithOpacity use position itself as the draw offset.
     */
    private Point2D origin;

    // ── Rendering state ───────────────────────────────────────────────────────

    public boolean visible;
    public int     alpha;     // 0x00–0xFF
    private boolean mirrored;
    /**
     * In degrees. drawFrame folds it into 0..359 before drawing.
     */
    public int     rotation;
    public int     scale;  // 65536 = 1:1

    // ── Constructors ──────────────────────────────────────────────────────────

    public AnimationPlayer(AnimationSequence sequence) {
        sequences = new AnimationSequence[1];
        sequences[0] = sequence;
        initSequences(sequences, true);
    }

    public AnimationPlayer(AnimationSequence sequence, boolean trackPrevious) {
        sequences = new AnimationSequence[1];
        sequences[0] = sequence;
        initSequences(sequences, trackPrevious);
    }

    /**
     * Stores the caller's array itself. It must hold at least one sequence, and the first sequence
     * needs at least one frame, because initSequences locks that frame.
     */
    public AnimationPlayer(AnimationSequence[] sequences,
                                    boolean trackPrevious) {
        initSequences(sequences, trackPrevious);
    }

    private void drawFrame(Point2D pos, int layer, int opacity) {
        if (!this.visible)
            return;

        int dx = this.position.x - pos.x;
        int dy = this.position.y - pos.y;
        int rot = this.rotation + 0;
        // Worked values: -30 becomes 330, and 400 becomes 40.
        if (rot < 0) rot = 360 - (-rot % 360);
        else         rot = rot % 360;
        int resolvedOpacity = EvtaNex.fixedMul(opacity, this.scale);
        TileCache.drawSizedFlip(this.sequences[this.sequenceIndex].frameIds[this.frameIndex],
                     dx, dy, mirrored, rot, this.alpha, resolvedOpacity);
    }

    private void initSequences(
            AnimationSequence[] sequences,
            boolean trackPrevious) {

        this.transitioning = 0;
        this.tickCount = 0;

        // Spatial
        this.position = new Point2D();
        this.customSize = new Point2D();
        this.scratchPoint = new Point2D();
        this.bounds = new Rect2();
        this.visible = true;
        this.mirrored = false;
        this.hasCustomSize = false;
        this.rotation = 0;
        this.alpha = 255;
        this.scale = 65536;

        // Sequences
        this.sequences = sequences;
        this.sequenceCount = this.sequences.length;
        this.sequenceIndex = this.startSequence;
        this.frameIndex = 0;
        // Locks the starting frame's tile before the first draw.
        TileCache.lock(this.sequences[this.sequenceIndex].frameIds[this.frameIndex]);

        // Timing
        this.origin = new Point2D();
        this.elapsed = 0L;
        this.pendingFrame = -1;
        this.nextSequence = -1;
        this.restartPending = false;
        this.frameHoldCount = 0;
        this.previousFrameTTL = 0;
        this.previousFrame = -1;

        this.trackPrevious = trackPrevious;
        this.looping = true;
    }

    /**
     * Example: a 64x32 frame with origin (16,32) and scale 0x8000. The origin fractions are 16384
     * and 65536, the display size is 32x16 and the scaled origin is (8,16). Unmirrored this gives
     * left -8, top -16, right 24, bottom 0, all before adding position. A frame width or height of
     * 0 throws ArithmeticException.
     */
    private void updateBounds() {
        int id     = this.sequences[this.sequenceIndex].frameIds[this.frameIndex];
        int width  = Effects.getWidth(id);
        int height = Effects.getHeight(id);
        int originX = Effects.getOriginX(id);
        int originY = Effects.getOriginY(id);

        // Origin as a 16.16 fraction of the frame size
        int totalW = (originX * 0x10000) / width;
        int totalH = (originY * 0x10000) / height;

        // Apply scale
        int displayW = (width  * this.scale) / 0x10000;
        int displayH = (height * this.scale) / 0x10000;

        // A custom size replaces only the frame dimensions. The origin fraction still comes from
        // the frame's own metrics.
        if (this.hasCustomSize) {
            displayW = (this.customSize.x * this.scale) / 0x10000;
            displayH = (this.customSize.y * this.scale) / 0x10000;
        }

        // Scale offsets proportionally
        int scaledOriginX = (displayW * totalW) / 0x10000;
        int scaledOriginY = (displayH * totalH) / 0x10000;

        if (this.mirrored) {
            // Flipping measures the anchor from the right edge. In the example, mirrorOffset is
            // 24, giving left -24 and right 8.
            int mirrorOffset = displayW - scaledOriginX;
            this.bounds.left   = -mirrorOffset;
            this.bounds.top    = -scaledOriginY;
            this.bounds.right  = -mirrorOffset + displayW;
            this.bounds.bottom = -scaledOriginY + displayH;
        } else {
            this.bounds.left   = -scaledOriginX;
            this.bounds.top    = -scaledOriginY;
            this.bounds.right  = -scaledOriginX + displayW;
            this.bounds.bottom = -scaledOriginY + displayH;
        }

        // Translate to absolute screen position
        this.bounds.left   += this.position.x;
        this.bounds.top    += this.position.y;
        this.bounds.right  += this.position.x;
        this.bounds.bottom += this.position.y;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Position
    // ──────────────────────────────────────────────────────────────────────────

    public final Point2D getPosition() {
        // Allocates a new Point2D on every call.
        return new Point2D(this.position);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Rendering
    // ──────────────────────────────────────────────────────────────────────────

    public final void drawAtOrigin() {
        drawFrame(origin, 0, 0x10000);
    }

    public final void setSequence(int requested) {
        // Requests that are out of range, or that name the current clip, are ignored. A second
        // request before commit replaces the queued target.
        if (requested >= 0 && requested < this.sequenceCount && requested != this.sequenceIndex) {
            TileCache.lock(this.sequences[requested].frameIds[0]);
            this.nextSequence    = requested;
            this.pendingFrame    = 0;
            this.transitioning   = 1;
            // Makes the next advance reset elapsed to 0, so the new clip starts from its
            // beginning.
            this.restartPending  = true;
            this.frameHoldCount  = this.frameHoldTicks;
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Spatial setters
    // ──────────────────────────────────────────────────────────────────────────

    public final void setSize(int customWidth, int customHeight) {
        hasCustomSize   = true;
        this.customSize.x = customWidth;
        this.customSize.y = customHeight;
        updateBounds();
    }

    /**
     * Draw the current frame relative to the given view position,
     * using the entity's live alpha and scale.
     */
    public final void drawAt(Point2D pos) {
        drawFrame(pos, 0, 0x10000);
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Update
    // ──────────────────────────────────────────────────────────────────────────

    public final void advance(int dt) {
        // Reset elapsed on first tick after a new sequence is activated
        if (restartPending) {
            this.elapsed       = 0L;
            restartPending = false;
        } else {
            this.elapsed += dt;
        }

        // While frameHoldCount is positive, any queued change waits and the current frame stays on
        // screen.
        if (frameHoldCount > 0) {
            // Still holding — burn one tick of the hold window
            frameHoldCount--;

        } else if (pendingFrame != -1) {
            // Hold window expired with a queued frame change — commit it
            if (trackPrevious) {
                // Begin releasing the outgoing frame — give it one hold window to drain
                previousFrame    = sequences[sequenceIndex].frameIds[frameIndex];
                // The outgoing id is released once this countdown reaches 0. With a hold of 1,
                // that happens on the advance after the commit.
                previousFrameTTL = frameHoldTicks;
            }
            frameIndex = pendingFrame;
            // A plain frame step leaves nextSequence at -1 and keeps the current clip.
            if (nextSequence != -1) {
                sequenceIndex = nextSequence;
            }
            pendingFrame = -1;
            nextSequence = -1;
        }

        // Release outgoing frame once its TTL expires
        if (previousFrameTTL > 0) {
            previousFrameTTL--;
        } else if (previousFrameTTL != -1 && previousFrame != -1) {
            Effects.release(previousFrame);
            previousFrame = -1;
        }

        // Static sequence — nothing more to do
        int frameRate = sequences[sequenceIndex].frameRate;
        // A rate of 0 or less means a static clip. The frame never moves, but bounds still follow
        // position changes.
        if (frameRate <= 0) {
            updateBounds();
            return;
        }

        // Calculate total duration of the current sequence in milliseconds
        int frameDuration   = 1000 / frameRate;
        int totalDuration = sequences[sequenceIndex].frameIds.length * frameDuration;

        // Handle overflow — end of sequence reached
        if (elapsed >= totalDuration) {
            // A clip other than sequence 0 that does not loop itself counts as finished. For
            // sequence 0, only the player's looping flag decides.
            boolean isLastSequence = !sequences[sequenceIndex].looping && sequenceIndex > 0;

            if (!isLastSequence) {
                if (looping) {
                    // Example: 4 frames at 10 fps run for 400 ms. An elapsed of 430 becomes 30, so
                    // playback resumes at frame 0 without losing time.
                    elapsed -= totalDuration; // preserve overflow for smooth looping
                } else {
                    // 399 maps to frame 3, the last frame.
                    elapsed = totalDuration - 1; // clamp to last frame
                }
            } else {
                if (looping) {
                    // Queues a return to frame 0 of sequence 0 through the normal hold-and-commit
                    // path. Because pendingFrame is now set, the check below queues nothing more.
                    elapsed       = 0L;
                    pendingFrame  = 0;
                    nextSequence  = 0;
                    TileCache.lock(sequences[nextSequence].frameIds[pendingFrame]);
                    frameHoldCount    = frameHoldTicks;
                } else {
                    elapsed = totalDuration - 1; // clamp to last frame
                }
            }
        }

        // Derive the target frame from elapsed time
        int frame = (int)(elapsed % totalDuration) / frameDuration;

        // Example: elapsed 250 with 100 ms frames gives frame 2. It is queued only when it differs
        // from the frame showing and nothing else is pending.
        if (frame != frameIndex && pendingFrame == -1) {
            pendingFrame   = frame;
            TileCache.lock(sequences[sequenceIndex].frameIds[pendingFrame]);
            frameHoldCount = frameHoldTicks;
        }

        updateBounds();
    }

    /**
     * Bounds are rebuilt immediately, so intersects sees the new position without waiting for
     * advance.
     */
    public final void setPosition(int x, int y) {
        this.position.x = x;
        this.position.y = y;
        updateBounds();
    }

    public final void setPosition(Point2D pos) {
        this.position.copyFrom(pos);
        updateBounds();
    }

    /**
     * Passing 0x10000 matches what drawAtOrigin and drawAt use. The value is combined with scale
     * in drawFrame.
     */
    public final void drawWithOpacity(int opacity) {
        drawFrame(origin, 0, opacity);
    }

    /**
     * Reflects bounds as of the last advance, setPosition or setSize call.
     */
    public final boolean intersects(Rect2 arg) {
        return bounds.intersects(arg);
    }
}
