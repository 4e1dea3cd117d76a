package app.game.widgets;

import app.currency.tracking.ServiceConfig;

/**
 * Centred {@link BarRow} drawn at a fixed offset.
 *
 * <p>Thin wrapper around {@link BarRow} that adds hit‑testing and halves
 * the position once if ServiceConfig.pendingSync is set.</p>
 */
public final class MeterPanel {

    private static BarRow meter;        // the underlying bar row
    private static int[] values;        // cached segment indices
    /**
     * This is halved once at the first init: {882, 456} becomes {441, 228}.
     */
    private static int[] offset = {882, 456};

    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Resets state and halves the offset once if pendingSync is set. */
    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < offset.length; i++)
                    offset[i] /= 2;
            }
        }
        // Passing true rewrites the shared cap ID to 2081 for every BarRow built from now on,
        // including StatusPanel's.
        meter = new BarRow(false, true);
        // This fades in from 0 right after init, with no setValues needed first.
        meter.setAlpha(true);
        values = new int[0];
    }

    /* -----------------------------------------------------------------------
     * Values and frame update
     * ----------------------------------------------------------------------- */


    /** Advances the bar row by one tick. */
	public static void setLevel(int complete) {
        // This must run every frame for the meter's fade to progress.
        meter.update(complete);
    }

    /**
     * Builds the bar segments from a new set of segment indices.
     *
     * @param newValues segment indices for the bar row
     */
    public static void setValues(int[] newValues) {
        // The indices are copied before use. An empty array leaves only the cap drawn. Each index
        // must be 0 to 11, because BarRow.draw looks up widths by it.
        values = new int[newValues.length];
        for (int i = 0; i < newValues.length; i++)
            values[i] = newValues[i];
        meter.setSegments(values);
    }

    /** Hit test delegate to the bar row components. */
    public static boolean isHit(int vx, int vy) {
        // The segments and the cap are both tested. Call this only between init and release.
        return meter.containsPoint(vx, vy);
    }

    /* -----------------------------------------------------------------------
     * Release
     * ----------------------------------------------------------------------- */

    /** Frees the bar row. */
    public static void release() {
        meter = null;
        values = null;
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws the bar row at the configured offset. */
    public static void render() {
        meter.draw(offset[0], offset[1]);
    }
}
