/*
 * Runs a fade-in, show, fade-out sequence for a centred SegmentRow over five backdrop images that
 * share its alpha. setSequence copies the segment list and enters mode 1. tick moves from mode 1
 * to mode 2 once the ticker stops. finish enters mode 3. reset must run before the other methods,
 * since they all use the ticker and the row it creates.
 */
package app.ui.effects;

import app.core.state.GameState;
import game.fog.FogGrid;
import app.interpolation.Interpolator;

public final class PhaseController {
    private static int mode;
    private static int[] sequence;
    /**
     * These are the x and y used by draw, halved once when tutorialDone is set.
     */
    private static int[] timings = {623, 216};

    private static SegmentRow meterPanel;
    private static Interpolator ticker;

    private static long elapsedTime;
    private static long deadline;

    private static boolean initialized = false;

    /**
     * Reset state for a new session.
     */
    public static void reset() {
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                for (int i = 0; i < timings.length; i++) {
                    timings[i] /= 2;
                }
            }
        }

        // The ticker and row are created before any setMode call, because every mode case
        // dereferences them.
        ticker = new Interpolator(0, 15);
        sequence = new int[0];
        meterPanel = new SegmentRow(true, false);
        elapsedTime = 0L; deadline = 0L;
        mode = 0;
    }

    /**
     * Update meters and status panel.
     */
    public static void tick(int elapsed) {
        // Accumulated time is the base from which each mode sets its deadline.
        elapsedTime += elapsed;
        meterPanel.update(elapsed);
        ticker.advance();
        // Only mode 1 moves forward by itself; mode 0 does nothing, and modes 2 and 3 stay until
        // setSequence or finish changes them.
        switch(mode) {
            case 1:
                if (!ticker.isMoving()) {
                    setMode(2);
                }
        }
    }

    public static void setSequence(int[] seq) {
        // The copy is taken before setMode(1), which hands sequence to the row.
        sequence = new int[seq.length];
        for (int i = 0; i < seq.length; i++) {
            sequence[i] = seq[i];
        }
        setMode(1);
    }

    /**
     * Drop the references held for the session.
     */
    public static void release() {
        ticker = null;
        sequence = null;
        meterPanel = null;
    }

    // 1: fade the panel in, 2: show the segments, 3: fade everything out.
    private static void setMode(int newMode) {
        mode = newMode;
        // Each case restarts the deadline 2000 elapsed units after the current total; other values
        // change only mode.
        switch(mode) {
            case 1:
                // Segments are loaded while the row is hidden, so they are ready when mode 2 makes
                // the row visible.
                meterPanel.setSegments(sequence);
                meterPanel.setVisible(false);
                ticker.setTarget(0xff);
                deadline = elapsedTime + 2000L;
                break;
            case 2:
                meterPanel.setVisible(true);
                deadline = elapsedTime + 2000L;
                break;
            case 3:
                ticker.setTarget(0);
                meterPanel.setVisible(false);
                deadline = elapsedTime + 2000L;
        }
    }

    /**
     * Draw meters and status panel.
     */
    public static void draw() {
        int x = timings[0]; int y = timings[1];
        // All five images are drawn at one point with the ticker's alpha, then the row is drawn
        // over them.
        FogGrid.drawWithSize(2078, x, y, false, 0, ticker.value);
        FogGrid.drawWithSize(2077, x, y, false, 0, ticker.value);
        FogGrid.drawWithSize(2080, x, y, false, 0, ticker.value);
        FogGrid.drawWithSize(2079, x, y, false, 0, ticker.value);
        FogGrid.drawWithSize(2076, x, y, false, 0, ticker.value);
        meterPanel.layout(x, y);
    }

    public static void finish() {
        setMode(3);
    }
}
