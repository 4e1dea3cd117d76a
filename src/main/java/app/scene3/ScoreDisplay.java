/*
 * Shows a badge that fades in, and picks its second tile from how many whole score steps have been
 * reached.
 */
package app.scene3;

import app.ease.Interpolator;
import app.economy.GameState;
import app.render.tiles.TileCache;

public final class ScoreDisplay {
	private static Interpolator timer;
	private static int baseX;
	private static int baseY;
	private static int score;
	private static int level;
	private static int scorePerLevel;
	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;
			scorePerLevel = 8571;
			// offsetX is read only on the first init, so later changes to it do not move baseX.
			baseX = TileCache.offsetX + 59;
			baseY = 234;
			if (GameState.paused) baseY = baseY / 2;
		}
		score = 0;
		level = 0;
		timer = new Interpolator(0, 15);
		timer.setTarget(255);
	}

	public static void setScore(int value) { score = value; }

	public static void clear() { }

	public static void update() {
		level = score / scorePerLevel;
		timer.advance();
	}

	public static void draw() {
		// Example: a score of 20000 gives level 20000 / 8571 = 2, so tile 2876 is drawn. level
		// changes only when update runs.
		int colIndex = 2878 - level;

		TileCache.drawSized(2864, TileCache.offsetX, baseY, false, 0, timer.value);
		TileCache.drawSized(colIndex, baseX, baseY, false, 0, timer.value);
	}
}
