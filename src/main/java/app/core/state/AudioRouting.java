package app.core.state;

import app.input3.TouchDispatcher;

/** Touch-input mode selection. */
public final class AudioRouting {

    /** Mode last passed to {@link #setMode(int)}. */
    public static int currentMode;

    /**
     * One row per mode, indexed by mode; only modes 0 and 1 have rows.
     */
    public static int[][] modeConfigs = new int[][] {
        { 2, 0, 0, 0, 0, 0, 0 },
        { 2, 0, 0, 65535, 65535, 0, 0 }
    };

    /** Configures touch input for the requested mode. */
    public static void setMode(int mode) {
        // currentMode starts at 0, so a first setMode(0) only clears flags and never calls
        // setRegions.
        if (mode == currentMode) {
            TouchDispatcher.clearRegionFlags();
        } else {
            TouchDispatcher.setRegions(mode, modeConfigs[mode]);
            currentMode = mode;
        }
    }
}
