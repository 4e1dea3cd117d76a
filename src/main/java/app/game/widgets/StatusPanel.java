package app.game.widgets;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;

/**
 * Status panel that fades a {@link BarRow} and five sprites in and out.
 *
 * <p>Call order is:</p>
 * <pre>
 *   init()      – reset values, set positions
 *   setValues() – new segment indices, starts showing
 *   update()    – drives the fade and the state
 *   draw()      – renders the current frame
 *   finish()    – starts hiding
 *   release()   – free resources
 * </pre>
 */
public final class StatusPanel {

    private static final int STATE_IDLE      = 0;
    private static final int STATE_SHOWING   = 1;
    private static final int STATE_VISIBLE   = 2;
    private static final int STATE_HIDING    = 3;

    /**
     * Only setState changes this after init: SHOWING is entered from setValues, VISIBLE from
     * update, HIDING from finish. Nothing shown returns it to IDLE except init.
     */
    private static int state;
    private static long stamp;        // accumulated ticks
    private static BarRow scoreBar;   // the bar row component
    private static EasedValue opacity;
    private static int[] values;      // segment indices for the bar row
    private static long timer;        // stamp + 2000 at the last state change

    // Position on screen (halved when ServiceConfig.pendingSync is set).
    private static int[] position = {623, 216};

    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Resets everything and halves the position once if pendingSync is set. */
    public static void init() {
        // The guard keeps repeated init calls from halving again. Integer division rounds down:
        // {623, 216} becomes {311, 108}.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < position.length; i++)
                    position[i] /= 2;
            }
        }
        // Opacity starts at 0, so nothing shows until setValues raises the target.
        opacity = new EasedValue(0, 15);
        values = new int[0];
        scoreBar = new BarRow(true, false);
        stamp = 0L;
        timer = 0L;
        state = STATE_IDLE;
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** Advances the state machine and the bar display. */
    public static void update(int tick) {
        // The stamp grows before any state change in this call, so a timer set below already
        // counts this tick.
        stamp += tick;
        scoreBar.update(tick);
        opacity.step();
        switch (state) {
            case STATE_SHOWING:
                // Only SHOWING moves on its own, and only once the fade has settled. VISIBLE and
                // HIDING stay until setValues or finish is called.
                if (!opacity.isChanging())
                    setState(STATE_VISIBLE);
                break;
            default:
                break;
        }
    }

    /* -----------------------------------------------------------------------
     * Values and state control
     * ----------------------------------------------------------------------- */

    /** Copies the segment indices and starts showing the panel. */
    public static void setValues(int[] newValues) {
        // The indices are copied, so later writes to the caller's array do not reach the bar. A
        // null argument throws a NullPointerException here.
        values = new int[newValues.length];
        for (int i = 0; i < newValues.length; i++)
            values[i] = newValues[i];
        setState(STATE_SHOWING);
    }

    /** Frees all resources. */
    public static void release() {
        // After this, update, draw, setValues and finish throw until init runs again.
        opacity = null;
        values = null;
        scoreBar = null;
    }

    /** Switches the panel to a new state and resets timers. */
    private static void setState(int newState) {
        // The state is stored before the side effects below run.
        state = newState;
        switch (newState) {
            case STATE_SHOWING:
                // The bar stays faded out while the panel fades in. It is only asked to show once
                // VISIBLE is reached.
                scoreBar.setSegments(values);
                scoreBar.setAlpha(false);
                opacity.setTarget(255);
                // The timer is stamp + 2000 for every visible state. For example, a stamp of 500
                // gives 2500.
                timer = stamp + 2000L;
                break;
            case STATE_VISIBLE:
                scoreBar.setAlpha(true);
                timer = stamp + 2000L;
                break;
            case STATE_HIDING:
                opacity.setTarget(0);
                scoreBar.setAlpha(false);
                timer = stamp + 2000L;
                break;
            default:
                break;
        }
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the current frame. */
    public static void draw() {
        int px = position[0];
        int py = position[1];
        // Later calls paint over earlier ones, so this order is the stacking order, with the bar
        // row on top.
        SpriteCache.drawSpriteRotated(2078, px, py, false, 0, opacity.value);
        SpriteCache.drawSpriteRotated(2077, px, py, false, 0, opacity.value);
        SpriteCache.drawSpriteRotated(2080, px, py, false, 0, opacity.value);
        SpriteCache.drawSpriteRotated(2079, px, py, false, 0, opacity.value);
        SpriteCache.drawSpriteRotated(2076, px, py, false, 0, opacity.value);
        scoreBar.draw(px, py);
    }

    /** Begins the fade‑out. */
    public static void finish() {
        setState(STATE_HIDING);
    }
}
