/*
 * Owns a fixed pool of ten Spark objects kept in ascending order of speed, so draw renders slower
 * sparks first and faster ones over them. update places a view target relative to the screen size,
 * advances every spark, resets any that leave the screen, and re-sorts only when a reset happened.
 * init must run before update or draw; release clears the pool.
 */
package app.game.overlay2;

import app.economy.ServiceConfig;
import app.geometry2.Point2D;

public final class SparkPool {
    private static Spark[] sparks = null;
    private static Point2D origin = null;
    private static Point2D target = null;
    private static int sparkCount = 10;
    private static int yOffset = 0;
    private static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                yOffset /= 2;
            }
        }

        sparks = new Spark[sparkCount];
        for (int i = 0; i < sparkCount; i++) {
            sparks[i] = new Spark();
        }

        sortSparks();
        origin = new Point2D();
        target = new Point2D();
    }

    public static void update(int screenWidth, int screenHeight) {
        // On a 1280x768 screen the origin is (320, 729), because 768*0.95 is 729.6 and the cast
        // truncates it.
        origin.x = (int) (screenWidth * 0.25F);
        origin.y = (int) (screenHeight * 0.95F);

        target.x = origin.x;
        target.y = origin.y - yOffset;

        boolean anyReset = false;
        for (int i = 0; i < sparkCount; i++) {
            sparks[i].trackView(target);
            if (!sparks[i].isOnScreen()) {
                sparks[i].reset();
                // reset() rolls a new speed, so the order is restored once the loop ends.
                anyReset = true;
            }
        }
        if (anyReset) {
            sortSparks();
        }
    }

    public static void release() {
        for (int i = 0; i < sparks.length; i++) {
            sparks[i] = null;
        }
        sparks = null;
        origin = null;
        target = null;
    }

    public static void draw() {
        for (int i = 0; i < sparkCount; i++) {
            sparks[i].draw();
        }
    }

    /**
     * This is a bubble sort: passes repeat until one makes no swap. Equal speeds are never
     * swapped, so their relative order is kept.
     */
    private static void sortSparks() {
        boolean sorted = true;
        while (sorted) {
            sorted = false;
            for (int i = 1; i < sparks.length; i++) {
                if (sparks[i].getSpeed() < sparks[i - 1].getSpeed()) {
                    Spark temp = sparks[i - 1];
                    sparks[i - 1] = sparks[i];
                    sparks[i] = temp;
                    sorted = true;
                }
            }
        }
    }
}
