/*
 * Builds three camera images for a loading view and draws them in a fixed order: background,
 * subtitle, then footer, so each later one lands over the earlier. The footer anchor is halved
 * under GameState.paused only on the first init, because the flag blocks any repeat.
 */
package app.scene3;

import app.economy.GameState;
import app.viewport2.Camera;

public final class LoadingScreen {
	private static Camera subtitle;
	private static Camera background;
	private static Camera footer;
	public static int width;
	public static int height;
	private static boolean initialized = false;
	private static int[] dimensions = new int[] {548, 448};

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (GameState.paused) {
				for (int i = 0; i < dimensions.length; i++) dimensions[i] = dimensions[i] / 2;
			}
		}

		background = new Camera(2082);
		background.setFocusPosition(640, 384);
		subtitle = new Camera(2083);
		subtitle.setFocusPosition(640, 384);
		width = 1280;
		height = 768;
		footer = new Camera(2074);
		footer.setFocusPosition(dimensions[0], dimensions[1]);
	}

	public static void release() {
		background = null;
		subtitle = null;
		footer = null;
	}

	public static void tick() { }

	public static void render() {
		background.drawAtOrigin();
		subtitle.drawAtOrigin();
		footer.drawAtOrigin();
	}
}
