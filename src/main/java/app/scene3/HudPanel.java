/*
 * Keeps one shared MenuPanel that lists slot images at a fixed anchor. init must run before the
 * other methods, and after release they dereference null until init runs again.
 */
package app.scene3;

import app.economy.GameState;

public final class HudPanel {
	private static boolean initialized = false;
	private static MenuPanel panel;
	private static int[] dimensions;
	private static int[] sizes = new int[] {882, 456};

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (GameState.paused) {
				for (int i = 0; i < sizes.length; i++) sizes[i] = sizes[i] / 2;
			}
		}

		panel = new MenuPanel(false, true);
		panel.setDimmed(true);
		dimensions = new int[0];
	}

	/**
	 * MenuPanel.tick does not read its argument, so the level value has no effect. The call only
	 * advances the panel's fade and button transitions.
	 */
	public static void setLevel(int level) { panel.tick(level); }

	public static void setValues(int[] values) {
		dimensions = new int[values.length];
		for (int i = 0; i < values.length; i++) dimensions[i] = values[i];
		panel.setSlots(dimensions);
	}

	public static boolean isHit(int x, int y) { return panel.hitTest(x, y); }

	public static void release() {
		panel = null;
		dimensions = null;
	}

	public static void draw() { panel.layout(sizes[0], sizes[1]); }
}
