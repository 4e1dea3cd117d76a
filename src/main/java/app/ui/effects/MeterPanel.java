/*
 * Wraps one SegmentRow that is not centred and uses the alternate tail. It forwards level updates,
 * segment lists and hit tests to the row, and draw lays the row out at a fixed point. init must
 * run first because every other method dereferences channel.
 */
package app.ui.effects;

import app.core.state.GameState;

public final class MeterPanel {
    private static SegmentRow channel;
    private static int[] values;
    private static int[] layout;
    static {
        layout = new int[] { 882, 456 };
    }
    private static boolean initialized = false;

    /**
     * Reset state for a new session.
     */
    public static void init() {
        // Runs once per class load; when tutorialDone is set, 882 and 456 become 441 and 228.
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                for (int i = 0; i < layout.length; i++) {
                    layout[i] /= 2;
                }
            }
        }

        channel = new SegmentRow(false, true);

        // Passing true starts the row's fade towards full opacity.
        channel.setVisible(true);
        // The list starts empty, so draw shows only the tail until setValues is called.
        values = new int[0];
    }

    /**
     * Advance the segment row.
     */
    public static void setLevel(int level) {
        channel.update(level);
    }

    public static void setValues(int[] arr) {
        // The array is copied, so later changes to the caller's array do not reach the row.
        values = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            values[i] = arr[i];
        }

        channel.setSegments(values);
    }

    public static boolean isHit(int x, int y) {
        return channel.contains(x, y);
    }

    public static void dispose() {
        channel = null;
        values = null;
    }

    /**
     * Draw meters and status panel.
     */
    public static void draw() {
        channel.layout(layout[0], layout[1]);
    }
}
