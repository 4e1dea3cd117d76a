package app.game.widgets;

import app.anim.curve.EasedPoint;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.MersenneTwister;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

/**
 * Animated wheel sprite that slides between an off‑screen spot on the
 * right and its resting position, plus a fixed overlay sprite.
 *
 * <p>The positions are halved when ServiceConfig.pendingSync is set.</p>
 */
public final class SpinWheel {

    // Frame sets, chosen by ServiceConfig.state.
    private static short[] sequenceA = {
        13527, 13528, 13529,
        13530, 13531, 13532
    };
    /**
     * The first set is used when ServiceConfig.state is 1 or less, and this set otherwise.
     */
    private static short[] sequenceB = {
        13549, 13550, 13545,
        13546, 13547, 13548
    };
    private static short[] sequence;            // active frame set
    /**
     * This is not reset by init, so the previous pick carries over and still blocks that index on
     * the next chooseNext. It starts at 0.
     */
    private static int lastIndex;               // last chosen frame index

    private static AnimatedActor sequencer;     // the animated wheel sprite
    private static EasedPoint ticker;           // position tween (slide in/out)

    /** Position when fully on‑screen. */
    private static int[] basePos = {794, 229};

    /** Position of the fixed overlay sprite; only the y is halved. */
    public static int originX = 640;
    public static int originY = 361;

    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Picks the frame set and halves the positions once if pendingSync is set. */
    public static void init() {
        // The guard halves only once, however often init runs: {794, 229} becomes {397, 114}, and
        // originY 361 becomes 180. originX is never halved.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                // Halve the positions.
                for (int i = 0; i < basePos.length; i++)
                    basePos[i] /= 2;
                originY /= 2;
            }
        }
        // This is read on every init, so a change to ServiceConfig.state takes effect at the next
        // init.
        if (ServiceConfig.state <= 1)
            sequence = sequenceA;
        else
            sequence = sequenceB;

        // Start off‑screen to the right.
        ticker = new EasedPoint(1280, basePos[1], 30);
        // The actor is placed at the tween's start, so the first frame already shows it at the
        // off-screen spot (x 1280).
        sequencer = new AnimatedActor(sequence);
        sequencer.state = 2;
        sequencer.setWorldPos(ticker.getCurrent());
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** Advances the wheel animation and sliding position. */
    public static void advance(int tick) {
        // The tween steps before the position is copied, so the sprite is drawn at this frame's
        // tween value.
        sequencer.advance(tick);
        ticker.step();
        sequencer.setWorldPos(ticker.getCurrent());
    }

    /* -----------------------------------------------------------------------
     * State queries
     * ----------------------------------------------------------------------- */

    /** Returns true if the wheel is still sliding into or out of position. */
    public static boolean isReady() {
        // This is true while the tween is still moving and false once it has settled.
        return ticker.isMoving();
    }

    /* -----------------------------------------------------------------------
     * Release
     * ----------------------------------------------------------------------- */

    /** Cleans up sprite and ticker objects. */
    public static void release() {
        sequencer = null;
        ticker = null;
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the wheel and the fixed overlay sprite. */
    public static void draw() {
        sequencer.drawAtOrigin();
        SpriteCache.drawSprite(2073, originX, originY);
    }

    /* -----------------------------------------------------------------------
     * Results
     * ----------------------------------------------------------------------- */

    /** Picks the next frame and slides the wheel to its resting position. */
    public static void chooseNext() {
        // The retry loop ends only if the range holds some index other than lastIndex. Both sets
        // have 6 frames.
        int idx = MersenneTwister.nextRange(0, sequence.length - 1);
        // Pick a different frame than before.
        while (idx == lastIndex) {
            idx = MersenneTwister.nextRange(0, sequence.length - 1);
        }
        lastIndex = idx;
        sequencer.switchFrameSet(lastIndex);
        // Only the target changes here. The slide itself happens in advance.
        ticker.setTargets(basePos[0], basePos[1]);
    }

    /** Sends the wheel off‑screen to the right without picking a result. */
    public static void resetTimer() {
        // The y stays at basePos[1], so the wheel slides horizontally only.
        ticker.setTargets(1280, basePos[1]);
    }

    /** Sets the sprite back to frame 0. */
    public static void stop() {
        sequencer.setFrameIndex(0);
    }
}
