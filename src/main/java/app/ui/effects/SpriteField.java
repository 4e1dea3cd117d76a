/*
 * Runs a background effect of eight drifting drops plus static sprite sets. init creates the drops
 * and sorts them by speed, then places the sprites, bursts and spare positions at random. update
 * moves every drop towards a point above the origin, resets any drop that leaves the screen and
 * re-sorts, and steps the timing of every sprite. render draws only the drops. dispose nulls
 * everything, so update or render after dispose needs a new init.
 */
package app.ui.effects;

import app.core.state.MersenneRandom;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.motion.Drifter;

public final class SpriteField {
    public static Sprite[] sprites;
    public static Sprite[] bursts;
    public static Vector2i[] positions;

    private static Drifter[] drops;
    private static Vector2i origin;
    private static Vector2i limit;
    private static Vector2i target;
    private static int gap;

    private static int dropCount = 8;
    /**
     * The public counts are read only when init sizes the arrays, so a change takes effect at the
     * next init.
     */
    public static int spriteCount = 8;
    public static int burstCount = 12;
    public static int positionCount = 32;

    public static void init() {
        // The vertical distance from the origin to the point the drops move towards.
        gap = 768;
        drops = new Drifter[dropCount];
        for (int i = 0; i < dropCount; i++) {
            drops[i] = new Drifter();
        }

        positions = new Vector2i[positionCount];
        // Sorting happens after all drops exist, because the sort reads every drop's speed.
        sortDrops();

        origin = new Vector2i();
        limit = new Vector2i();
        target = new Vector2i();

        sprites = new Sprite[spriteCount];
        bursts = new Sprite[burstCount];

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite((short)12905);
            // Both coordinates are drawn from the range 0 to 1920, so sprites are spread over a
            // square area.
            sprites[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            // Each sprite gets its own random animation speed, up to 7000.
            sprites[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (int i = 0; i < bursts.length; i++) {
            bursts[i] = new Sprite((short)12906);
            bursts[i].setPosition(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
            bursts[i].setAnimationSpeed(MersenneRandom.nextRange(0, 7000));
        }

        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector2i(MersenneRandom.nextRange(0, 1920), MersenneRandom.nextRange(0, 1920));
        }

    }

    public static void update(int elapsed, int delta) {
        // The points are rebuilt on every update; the target ends up at 0, 540 − 768 = −228.
        origin.x = 0;
        origin.y = 540;
        limit.x = 0;
        limit.y = 540;
        target.x = origin.x;
        target.y = origin.y - gap;

        boolean resort = false;
        for (int i = 0; i < dropCount; i++) {
            // Every drop is moved with the same target point.
            drops[i].moveBy(target);
            if (!drops[i].isOnScreen()) {
                // A drop that leaves the screen is reset, then the array is re-sorted after the
                // loop so it stays in speed order.
                drops[i].reset(); resort = true;
            }
        }
        // A single sort after the loop covers any number of resets in the same frame.
        if (resort) {
            sortDrops();
        }

        for (int i = 0; i < sprites.length; i++) {
            sprites[i].updateTime();
        }

        for (int i = 0; i < bursts.length; i++) {
            bursts[i].updateTime();
        }
    }

    public static void dispose() {
        for (int i = 0; i < drops.length; i++) {
            drops[i] = null;
        }

        drops = null;
        origin = null; limit = null; target = null;

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        sprites = null;

        for (int i = 0; i < bursts.length; i++) {
            bursts[i] = null;
        }

        bursts = null;

        for (int i = 0; i < positions.length; i++) {
            positions[i] = null;
        }

        positions = null;
    }

    public static void render() {
        int x2 = origin.x; int y2 = origin.y;
        int x = origin.x; int y = origin.y;

        for (int i = 0; i < dropCount; i++) {
            drops[i].draw();
        }

    }

    // Bubble sort of the drops by speed.
    private static void sortDrops() {
        boolean swapped = true;

        while (swapped) {
            swapped = false;

            for (int i = 1; i < drops.length; i++) {
                // Only a strictly lower speed causes a swap, so the sort is ascending and drops
                // with equal speed keep their order; passes repeat until one makes no swap.
                if (drops[i].getSpeed() < drops[i-1].getSpeed()) {
                    Drifter tmp = drops[i-1];
                    drops[i-1] = drops[i];
                    drops[i] = tmp;
                    swapped = true;
                }
            }
        }

    }
}
