/*
 * Draws a fading counter image next to a fixed base image. The counter picks its image from the
 * value set by setValue, after update divides it by a fixed scale. Call init first, then setValue
 * and update before draw each frame.
 */
package app.ui.effects;

import app.core.state.GameState;
import game.fog.FogGrid;
import app.interpolation.Interpolator;

public final class CounterWidget {
    private static int value;
    private static int scale;
    private static int yOffset;
    private static int scaled;
    private static int yPos;

    private static boolean initialized = false;
    private static Interpolator counterTimer;

    /**
     * Initialize controller position and scale factors.
     */
    public static void init() {
        // The guard keeps yPos from being halved again on a later init, since yPos is only
        // assigned inside it.
        if (!initialized) {
            initialized = true;
            scale = 8571;
            yOffset = FogGrid.originX+59; yPos = 234;
            if (GameState.tutorialDone) {
                yPos /= 2;
            }
        }
        // The value is zeroed and the fade restarts on every init, even though the layout is set
        // only once.
        value = 0; scaled = 0;
        counterTimer = new Interpolator(0, 15);
        counterTimer.setTarget(0xff);
    }

    public static void setValue(int value) {
        CounterWidget.value = value;
    }

    public static void onIdle() {
    }

    public static void update() {
        // Integer division: for example, 25713 / 8571 gives 3, so draw uses image 2875, and any
        // value below 8571 gives 2878.
        scaled = value/scale;
        counterTimer.advance();
    }

    public static void draw() {
        // The digit image is picked by counting down from id 2878.
        int digitId = 2878 - scaled;
        FogGrid.drawWithSize(2864, FogGrid.originX, yPos, false, 0, counterTimer.value);
        FogGrid.drawWithSize(digitId, yOffset, yPos, false, 0, counterTimer.value);
    }
}
