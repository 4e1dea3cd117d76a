package effects2;

import app.font.Effects;
import app.render.tiles.TileCache;
import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

/**
 * Fixed-size pool implementation backed by parallel arrays.
 */
public final class EffectPool {

    // Frame mappings shared across effect kinds.
    /**
     * Frame sequence for kinds 0 and 1.
     */
    private static final short[] FRAMES_SLOW = new short[] { 300, 301, 302, 303,
            304 };
    /**
     * Frame sequence for kind 2.
     */
    private static final short[] FRAMES_FAST = new short[] { 305, 306, 307 };
    /**
     * Frame sequence for kind 3.
     */
    private static final short[] FRAMES_FINISH = new short[] { 308, 309, 310,
            311 };

    /**
     * Pool storage.
     */
    private int poolSize;
    /**
     * Pool storage.
     */
    private int[] nextFree;
    /**
     * Pool storage.
     */
    private int freeHead;

    /**
     * Pool storage.
     */
    private boolean[] active;
    /**
     * Pool storage.
     */
    private int[] kind;
    /**
     * Pool storage.
     */
    private int[] frameTimer;
    /**
     * Pool storage.
     */
    private boolean[] flipped;

    /**
     * Pool storage.
     */
    private int[] xs;
    /**
     * Pool storage.
     */
    private int[] ys;
    /**
     * Pool storage.
     */
    private int[] deltaX;
    /**
     * Pool storage.
     */
    private int[] deltaY;
    /**
     * Pool storage.
     */
    private short[][] frames;
    /**
     * Pool storage.
     */
    private int[] frameIndex;
    /**
     * Pool storage.
     */
    private int[] frameDelay;
    /**
     * Pool storage.
     */
    private int[] delay;
    /**
     * Pool storage.
     */
    private int[] layer;

    /**
     * Creates a new effect pool with 30 slots.
     *
     * @param capacity ignored
     */
    public EffectPool(int capacity) {
        // The slot count is always 30; the capacity argument is not read.
        poolSize = 30;
        nextFree = new int[poolSize];
        // Builds the free list: each slot points to the next and the last holds -1, so slots are
        // handed out 0, 1, ..., 29, and a head of -1 means every slot is in use.
        for (int i = 0; i < poolSize; i++) {
            if (i == poolSize - 1) {
                nextFree[i] = -1;
            } else {
                nextFree[i] = i + 1;
            }
        }
        freeHead = 0;
        active = new boolean[poolSize];
        kind = new int[poolSize];
        flipped = new boolean[poolSize];
        xs = new int[poolSize];
        ys = new int[poolSize];

        deltaX = new int[poolSize];
        deltaY = new int[poolSize];
        // Slots start with an empty sequence until spawn assigns one of the shared arrays. The
        // arrays are shared by reference, so they must never be modified.
        frames = new short[poolSize][0];
        frameIndex = new int[poolSize];
        frameDelay = new int[poolSize];
        frameTimer = new int[poolSize];
        delay = new int[poolSize];
        layer = new int[poolSize];
        // Covers frame ids 300 through 311 (300 + 12 - 1), which are exactly the ids used by the
        // three frame sequences above.
        TileCache.lockRange(300, 12);
    }

    /**
     * Advances all active effects.
     */
    public final void update() {
        for (int i = 0; i < poolSize; i++) {
            if (active[i]) {
                // A pending delay counts down in frameRate units and is clamped at 0. Frames do
                // not advance until it is used up.
                if (delay[i] > 0) {
                    delay[i] -= FrameTimer.frameRate;
                    if (delay[i] < 0) {
                        delay[i] = 0;
                    }
                } else {
                    frameTimer[i] += FrameTimer.frameRate;
                    // This can advance several frames in one tick. For example, frameDelay 66 and
                    // an accumulated 150 advance 2 frames and leave 18. frameDelay must be
                    // positive, or the subtraction never brings the timer below it.
                    if (frameTimer[i] >= frameDelay[i]) {
                        int advance = 0;
                        do {
                            frameTimer[i] -= frameDelay[i];
                            advance++;
                        } while (frameTimer[i] >= frameDelay[i]);
                        frameIndex[i] += advance;
                    }
                    // When the sequence runs past its last frame, the slot is pushed onto the head
                    // of the free list. The next spawn reuses this slot first.
                    if (frameIndex[i] >= frames[i].length) {
                        // Sequence finished: return the slot to the free list.
                        active[i] = false;
                        nextFree[i] = freeHead;
                        freeHead = i;
                    } else {

                        // Only kind 1 accelerates vertically: budgetA is added each tick, and
                        // deltaY is capped at budgetB.
                        switch (kind[i]) {
                        case 1:
                            deltaY[i] += FrameTimer.budgetA;
                            if (deltaY[i] > FrameTimer.budgetB) {
                                deltaY[i] = FrameTimer.budgetB;
                            }
                            break;
                        default:
                            break;
                        }
                        // Movement is applied once per tick and is not scaled by frameRate.
                        xs[i] += deltaX[i];
                        ys[i] += deltaY[i];
                    }
                }
            }
        }
    }

    /**
     * Spawns a new effect instance.
     *
     * @param type   effect kind identifier
     * @param worldX world-space X in fixed-point
     * @param worldY world-space Y in fixed-point
     * @param vx     velocity X (fixed-point)
     * @param vy     velocity Y (fixed-point)
     * @param delay  unused
     * @param layer  unused
     * @param flip   unused
     */
    public final void spawn(int type, int worldX, int worldY, int vx, int vy,
            int delay, int layer, boolean flip) {
        // If the pool is full, the spawn is silently dropped.
        int id = freeHead;
        if (id >= 0) {
            freeHead = nextFree[id];
            active[id] = true;
            kind[id] = type;
            flipped[id] = false;
            xs[id] = worldX;
            ys[id] = worldY;
            deltaX[id] = vx;
            deltaY[id] = vy;
            frameIndex[id] = 0;
            frameTimer[id] = 0;
            this.delay[id] = 0;
            this.layer[id] = -1;
            // Types outside 0..3 keep the sequence and frame delay the slot last held.
            switch (type) {
            case 0:
                frames[id] = FRAMES_SLOW;

                frameDelay[id] = 66;
                break;
            case 1:
                frames[id] = FRAMES_SLOW;
                frameDelay[id] = 66;
                break;
            case 2:
                frames[id] = FRAMES_FAST;
                frameDelay[id] = 99;
                break;
            case 3:
                frames[id] = FRAMES_FINISH;
                frameDelay[id] = 99;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Renders all active effects.
     *
     * @param cam camera position in fixed-point
     */
    public final void render(Vec2 cam) {
        int lastLayer = -1;
        // The camera and the effect positions are both scaled by 4 and then shifted right by 16
        // separately. For example, a position of 65536 maps to 4 before the camera is subtracted.
        long camX4 = cam.vecX * 4L >> 0;
        long camY4 = cam.vecY * 4L >> 0;
        for (int i = 0; i < poolSize; i++) {
            if (active[i] && delay[i] <= 0) {
                int x = xs[i];
                int y = ys[i];
                // A flipped slot skips the camera transform; spawn always clears the flag.
                if (!flipped[i]) {
                    x = (int) ((x * 4L >> 0 >> 16) - (camX4 >> 16));
                    y = (int) ((y * 4L >> 0 >> 16) - (camY4 >> 16));
                }
                if (lastLayer != layer[i]) {
                    lastLayer = layer[i];
                }
                Effects.draw(frames[i][frameIndex[i]], x, y);
            }
        }
    }
}
