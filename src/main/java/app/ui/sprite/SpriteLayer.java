/*
 * Places one SceneSprite at each of sixteen spawn points and draws them with a horizontally scaled
 * camera offset. init builds the sprites, update finishes each sprite's transition, render draws
 * them, and dispose drops them.
 */
package app.ui.sprite;

import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.main.core.game.scene.SceneSprite;

public final class SpriteLayer {
	private static Point2D cameraPos;
	private static SceneSprite[] sprites;

	/**
	 * Scene coordinates of each sprite; init halves them in place only on its first call, and only
	 * when ServiceConfig.paused is set.
	 */
	private static int[][] spawnPoints = {
		{ 240, 714 },
		{ 0, 723 },
		{ 480, 718 },
		{ 720, 720 },
		{ 840, 724 },
		{ 960, 716 },
		{ 840, 722 },
		{ 1200, 714 },
		{ 1440, 714 },
		{ 1720, 714 },
		{ 1960, 714 },
		{ 2200, 714 },
		{ 2680, 718 },
		{ 2440, 714 },
		{ 2920, 714 },
		{ 3160, 714 },
	};

	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.paused) {
				for (int i = 0; i < spawnPoints.length; i++) {
					for (int j = 0; j < spawnPoints[i].length; j++) { spawnPoints[i][j] /= 2; }
				}
			}
		}
		cameraPos = new Point2D();
		sprites = new SceneSprite[spawnPoints.length];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new SceneSprite(1363);
			sprites[i].setFocusPosition(spawnPoints[i][0], spawnPoints[i][1]);
		}
	}

	public static void update(int i) {
		for (int j = 0; j < sprites.length; j++) { sprites[j].finishTransition(); }
	}

	public static void render(Point2D pos) {
		// The null check makes render do nothing before init or after dispose.
		if (cameraPos != null) {
			// Parallax: this layer scrolls horizontally at 5/4 of the view speed
			cameraPos.x = (pos.x * 5) / 4;
			cameraPos.y = pos.y;
			for (int i = 0; i < sprites.length; i++) {
				sprites[i].draw(cameraPos, 0);
			}
		}
	}

	public static void dispose() {
		// The null check lets dispose run even when init never did.
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) { sprites[i] = null; }
		}
		sprites = null;
		cameraPos = null;
	}
}
