package app.game.widgets;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;

/**
 * Fixed sprite plus a digit sprite picked from a pushed value.
 *
 * <p>The value is pushed in via {@link #setValue(int)}, then converted
 * to the sprite selection in {@link #tick()}.</p>
 */
public final class Countdown {

    /** Raw tick value; divided by {@link #tickRate} for display. */
    private static int value;

    private static EasedValue ticker;       // alpha fade for the sprites

    /** Quotient used to pick the digit sprite. */
    private static int elapsed;

    /** How many ticks make one displayed interval. */
    private static int tickRate;

    /** X position of the digit sprite. */
    private static int baseX;

    /** Y position of both sprites. */
    private static int baseY;

    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Sets the positions and starts the fade‑in. */
    public static void init() {
        if (!initialized) {
            initialized = true;
            // These positions are set only at the first init.
            tickRate = 8571;
            // This offset is copied once. The fixed sprite in draw reads SpriteCache.offsetX live,
            // so later changes move only that sprite.
            baseX = SpriteCache.offsetX + 29;
            baseY = 234;
            if (ServiceConfig.pendingSync) {
                // With pendingSync, baseY becomes 117.
                baseY /= 2;
            }
        }
        // init resets the count on every call, unlike the positions.
        value = 0;
        elapsed = 0;
        ticker = new EasedValue(0, 15);
        // The fade-in starts right away, from alpha 0.
        ticker.setTarget(255);
    }

    /* -----------------------------------------------------------------------
     * Data
     * ----------------------------------------------------------------------- */

    /** Updates the raw tick count. */
    public static void setValue(int newValue) {
        value = newValue;
    }

    /* -----------------------------------------------------------------------
     * Release
     * ----------------------------------------------------------------------- */

    /** No resources to free. */
    public static void release() {
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** Converts value to display form and advances the fade. */
    public static void tick() {
        // This uses integer division: a value of 20000 gives 2, and 8570 gives 0.
        elapsed = value / tickRate;
        ticker.step();
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the fixed sprite and the digit sprite. */
    public static void draw() {
        // The ID counts down as elapsed grows. For example, elapsed 2 gives sprite 2876.
        int firstDigit = 2878 - elapsed;
        SpriteCache.drawSpriteRotated(2864, SpriteCache.offsetX, baseY, false, 0, ticker.value);
        SpriteCache.drawSpriteRotated(firstDigit, baseX, baseY, false, 0, ticker.value);
    }
}
