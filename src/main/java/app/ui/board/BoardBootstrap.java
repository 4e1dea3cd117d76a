/*
 * Zeroes the counters, rebuilds the grid and then the scene, and installs a new Interpolator(0,
 * 30) in RendererHolder.
 */
package app.ui.board;

import app.ease.Interpolator;

public final class BoardBootstrap {
	private static int tickCount;
	public static int frameCount;

	public static void reset() {
		tickCount = 0;
		frameCount = 0;
		BoardGrid.init();
		SceneManager.initialize();
		RendererHolder.renderer = new Interpolator(0, 30);
	}
}
