/*
 * Manages three StatusLamps at fixed screen positions and forwards update, press and draw to each
 * in array order. initialize must run first. updateLamps copies the vertical offset from
 * FrameStepper.mapView into the shared offset that draw passes to every lamp.
 */
package app.game.overlay;

import app.currency.tracking.ServiceConfig;
import app.geometry.Point;

public final class LampGroup {

    private static Point offset;
    private static StatusLamp[] lamps;

    private static int SLOT_ZERO = 0;
    private static int SLOT_ONE = 1;
    private static int SLOT_TWO = 2;

    /**
     * Each lamp's slot picks its frame row in StatusLamp: the first lamp uses row 2, the second
     * row 0 and the third row 1.
     */
    private static int[] LAMP_SLOTS = {SLOT_TWO, SLOT_ZERO, SLOT_ONE,};

    private static int[][] LAMP_POSITIONS = {{340, 330}, {640, 300}, {900, 350},};

    private static boolean initialized = false;

    public static void initialize() {
        if (!initialized) {
            initialized = true;

            // Positions are halved only once, because initialized persists across initialize calls
            // while the lamps are rebuilt each time.
            if (ServiceConfig.pendingSync) {
                for (int lampIndex = 0; lampIndex < LAMP_POSITIONS.length; lampIndex++) {
                    LAMP_POSITIONS[lampIndex][0] = LAMP_POSITIONS[lampIndex][0] / 2;
                    LAMP_POSITIONS[lampIndex][1] = LAMP_POSITIONS[lampIndex][1] / 2;
                }
            }
        }
        offset = new Point();

        lamps = new StatusLamp[LAMP_POSITIONS.length];
        for (int lampIndex = 0; lampIndex < lamps.length; lampIndex++) {
            lamps[lampIndex] = new StatusLamp(LAMP_SLOTS[lampIndex], LAMP_POSITIONS[lampIndex][0], LAMP_POSITIONS[lampIndex][1]);
        }
    }

    public static void updateLamps(int time) {
        offset.y = FrameStepper.mapView.value;
        for (int lampIndex = 0; lampIndex < lamps.length; lampIndex++) {
            lamps[lampIndex].update(time);
        }
    }

    public static void reset() {

    }

    public static void pressLamps(int x, int y) {
        // Every lamp is tested, so overlapping lamps all arm from one press, and the hit results
        // are discarded.
        for (int lampIndex = 0; lampIndex < lamps.length; lampIndex++) {
            lamps[lampIndex].pressAt(x, y);
        }
    }

    public static void draw() {
        for (int lampIndex = 0; lampIndex < lamps.length; lampIndex++) {
            lamps[lampIndex].draw(offset);
        }
    }

}
