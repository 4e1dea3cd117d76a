package app.game.widgets;

import app.geometry.Point;
import app.sprite.AnimatedActor;
import app.effects.WanderingSprite;
import app.currency.tracking.MersenneTwister;

/**
 * Field of wandering sprites, two groups of animated actors and a set of
 * randomly placed points.
 *
 * <p>The wandering sprites are kept sorted by speed.</p>
 */
public final class SpriteField {

    /** How many wandering sprites there are. */
    private static int spriteCount = 8;

    /** Array of wandering sprites. */
    private static WanderingSprite[] sprites;

    /** Viewport position. */
    private static Point viewport;

    /** Distance subtracted from the viewport y to get the anchor. */
    private static int horizon;

    /** Second reference point, set on every update. */
    private static Point anchorMin;

    /** Anchor passed to every wandering sprite. */
    private static Point anchorOffset;

    /** First group of animated actors. */
    public static AnimatedActor[] bullets;

    /** How many actors are in the first group. */
    public static int bulletCount = 8;

    /** Second group of animated actors. */
    public static AnimatedActor[] stars;

    /** How many actors are in the second group. */
    public static int starCount = 12;

    /** Randomly placed points. */
    public static Point[] points;

    /** Number of random points. */
    public static int pointCount = 32;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Resets everything and creates all sub‑systems. */
    public static void init() {
        // With the fixed viewport y of 320 set in update, this puts the anchor at y = 320 - 384 =
        // -64.
        horizon = 384;
        sprites = new WanderingSprite[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            sprites[i] = new WanderingSprite();
        }
        points = new Point[pointCount];
        // This sorts the sprites straight after they are created, so the speed order holds
        // before the first update.
        sortSprites();

        viewport = new Point();
        anchorMin = new Point();
        anchorOffset = new Point();
        bullets = new AnimatedActor[bulletCount];
        stars = new AnimatedActor[starCount];

        // Initialise the first group with random position and frame.
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new AnimatedActor((short) 12905);
            bullets[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
            bullets[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }

        // Initialise the second group similarly.
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new AnimatedActor((short) 12906);
            stars[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
            stars[i].setFrameIndex(MersenneTwister.nextRange(0, 7000));
        }

        // Random positions for the points.
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
        }
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** Advances all sub‑systems by one tick. */
    public static void update(int tick, int mode) {
        // The viewport and anchorMin are overwritten with constants on every call, so the anchor
        // is always (0, -64).
        viewport.x = 0;
        viewport.y = 320;
        anchorMin.x = 0;
        anchorMin.y = 320;

        // Anchor is the viewport x and the viewport y minus the horizon.
        anchorOffset.x = viewport.x;
        // Example: 320 - 384 gives an anchor y of -64.
        anchorOffset.y = viewport.y - horizon;

        // Update each wandering sprite and reset the ones no longer on screen.
        boolean resorted = false;
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].trackAnchor(anchorOffset);
            if (!sprites[i].isOnScreen()) {
                sprites[i].reset();
                resorted = true;
            }
        }
        // The order is restored once after the pass, so no entry is moved while the loop runs.
        if (resorted) sortSprites();

        // Advance both actor groups.
        for (int i = 0; i < bullets.length; i++)
            bullets[i].tick();
        // This is only valid after init, because update dereferences every array without a null
        // check.
        for (int i = 0; i < stars.length; i++)
            stars[i].tick();
    }

    /* -----------------------------------------------------------------------
     * Release
     * ----------------------------------------------------------------------- */

    /** Cleans up all arrays. */
    public static void release() {
        // Valid once per init. A second call, or a call before init, throws on the null arrays.
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        sprites = null;
        viewport = null;
        anchorMin = null;
        anchorOffset = null;
        for (int i = 0; i < bullets.length; i++)
            bullets[i] = null;
        bullets = null;
        for (int i = 0; i < stars.length; i++)
            stars[i] = null;
        stars = null;
        for (int i = 0; i < points.length; i++)
            points[i] = null;
        points = null;
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the wandering sprites. */
    public static void draw() {
        int v0x = viewport.x, v0y = viewport.y;
        int a0x = viewport.x, a0y = viewport.y;

        // Wandering sprites.
        for (int i = 0; i < spriteCount; i++)
            sprites[i].draw();
    }

    /** Sorts sprite array by speed using a simple bubble variant. */
    private static void sortSprites() {
        // This repeats full passes until one pass makes no swap. With 8 sprites, that is at most 8
        // passes.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 1; i < sprites.length; i++) {
                // The strict comparison leaves sprites with equal speeds in their current
                // order. Empty and one-element arrays are left unchanged.
                if (sprites[i].getSpeed() < sprites[i - 1].getSpeed()) {
                    WanderingSprite temp = sprites[i - 1];
                    sprites[i - 1] = sprites[i];
                    sprites[i] = temp;
                    changed = true;
                }
            }
        }
    }
}
