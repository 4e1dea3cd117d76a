/*
 * Keeps up to 50 hit effects in fixed arrays, with free slots chained through nextFree as a stack
 * headed by freeHead. spawn pops a slot and sets its alpha from how far the spawn point lies
 * outside the view rectangle stored by the most recent update. update plays each live effect, ages
 * it by FrameTimer.frameRate and pushes finished slots back onto the stack. reset must run before
 * the first spawn to build the chain.
 */
package app.animation2;

import app.collision.Rect2;
import app.economy.ServiceBridge;
import app.mathutil.EvtaNex;

public final class HitEffectPool {
    private static Rect2 bounds = new Rect2();
    private static int freeHead;
    private static int[] nextFree = new int[50];
    private static boolean[] active = new boolean[50];
    private static int[] frames = new int[50];
    private static int[] life = new int[50];
    private static int[] alpha = new int[50];

    public static void reset() {
        for (int i = 0; i < 50; i++) {
            // The last slot ends the chain with -1, which spawn reads as a full pool.
            if (i == 49) {
                nextFree[i] = -1;
            } else {
                nextFree[i] = i + 1;
            }
            active[i] = false;
        }
        freeHead = 0;
    }

    public static void update(int x, int y) {
        bounds.left = x;
        bounds.top = y;
        bounds.right = PhysicsConstants.screenWidthFixed + x;
        bounds.bottom = PhysicsConstants.screenHeightFixed + y;
        for (int i = 0; i < 50; i++) {
            if (active[i]) {
                int r = ServiceBridge.playWithFlags(frames[i], alpha[i]);
                if (life[i] > 0) {
                    // With life 200 and frameRate 34, an effect is freed on its sixth update at
                    // the latest, when life reaches -4.
                    life[i] -= FrameTimer.frameRate;
                }
                if (r != -1 || life[i] <= 0) {
                    nextFree[i] = freeHead;
                    freeHead = i;
                    active[i] = false;
                }
            }
        }
    }

    public static void spawn(int type, int variant, int x, int y) {
        int idx = freeHead;
        if (idx < 0) {
            // A full pool drops the effect without any signal to the caller.
            return;
        }
        freeHead = nextFree[idx];
        active[idx] = true;
        frames[idx] = 1272;
        life[idx] = 200;
        int dx;
        if (x < bounds.left) {
            dx = bounds.left - x;
        } else if (x > bounds.right) {
            dx = x - bounds.right;
        } else {
            dx = 0;
        }
        int dy;
        if (y < bounds.top) {
            dy = bounds.top - y;
        } else if (y > bounds.bottom) {
            dy = y - bounds.bottom;
        } else {
            dy = 0;
        }
        if (dx == 0 && dy == 0) {
            alpha[idx] = 255;
        } else {
            // The larger of the two gaps decides the fade.
            if (dx <= dy) {
                dx = dy;
            }
            if (dx > 6553600) {
                alpha[idx] = 0;
            } else {
                int q = EvtaNex.fixedDiv(dx, 6553600);
                // Linear fade: q 0 gives 255, and q 32768 gives 32768*255>>16 = 127.
                alpha[idx] = (65536 - q) * 255 >> 16;
            }
        }
    }
}
