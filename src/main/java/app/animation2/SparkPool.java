/*
 * Uses the same 50-slot free-list pool as HitEffectPool, for sparks. spawn pops a slot with life
 * 500, and update plays each live spark on every call, ages it by FrameTimer.frameRate and frees
 * it. reset builds the chain and must run before spawn.
 */
package app.animation2;

import app.economy.ServiceBridge;

public final class SparkPool {
    private static int freeHead;
    private static int[] nextFree = new int[50];
    private static boolean[] active = new boolean[50];
    private static int[] frames = new int[50];
    private static int[] life = new int[50];

    public static void reset() {
        for (int i = 0; i < 50; i++) {
            if (i == 49) {
                nextFree[i] = -1;
            } else {
                nextFree[i] = i + 1;
            }
            active[i] = false;
        }
        freeHead = 0;
    }

    public static void spawn(int x, int y) {
        int idx = freeHead;
        // -1 means every slot is live, so the spark is dropped.
        if (idx < 0) {
            return;
        }
        freeHead = nextFree[idx];
        active[idx] = true;
        frames[idx] = 1273;
        life[idx] = 500;
    }

    public static void update() {
        for (int i = 0; i < 50; i++) {
            if (active[i]) {
                int r = ServiceBridge.play(frames[i]);
                if (life[i] > 0) {
                    // At frameRate 34, life 500 reaches -10 on the 15th update.
                    life[i] -= FrameTimer.frameRate;
                }
                // A slot is returned when enqueue gives anything but -1 or life reaches 0 or
                // below.
                if (r != -1 || life[i] <= 0) {
                    nextFree[i] = freeHead;
                    freeHead = i;
                    active[i] = false;
                }
            }
        }
    }
}
