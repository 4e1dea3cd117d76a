package app.currency.tracking;

import app.input.TouchInput;

/**
 * Current touch input layout mode and its parameters.
 */
public final class SoundMode {

	/**
	 * Currently applied layout mode.
	 */
	public static int currentMode;

	/**
	 * Layout parameters for each mode.
	 */
	public static int[][] modeParams = {{2, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 65535, 65535, 0, 0}};

	/**
	 * Applies the given layout mode, or clears region states if it is already active.
	 */
	public static void setLayoutMode(final int mode) {
		// currentMode starts at 0, so a first request for mode 0 only clears region states.
		if (mode == currentMode) {
			TouchInput.clearRegionStates();
		} else {
			// mode must be 0 or 1, the only rows of modeParams.
			TouchInput.setLayout(mode, modeParams[mode]);
			currentMode = mode;
		}
	}

}
