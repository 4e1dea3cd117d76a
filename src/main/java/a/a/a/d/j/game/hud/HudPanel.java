/*
 * Animates and draws the level HUD: a row of ten tiles, a panel that eases vertically into place,
 * a background actor, and a fade value and scale value for each tile. init builds fresh eased
 * values every round, but it halves the panel geometry only on its first call, and only when
 * pendingSync is set. draw advances every eased value. Whenever the eased bar value changes, it
 * lays the tiles out again from left to right, and drawLabels paints them at their current
 * positions. swapTiles moves drawing over to a second buffer that starts where the first one
 * stands.
 */
package a.a.a.d.j.game.hud;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;

public final class HudPanel {
	private static EasedValue bar;
	private static int lastCount;

	private static EasedValue[] counters;
	private static int hudOffset;

	private static EasedPoint[] tiles;
	private static EasedPoint[] tileBuffer;
	private static EasedValue[] tileCounters;
	private static boolean initialized = false;
	private static AnimatedActor background;

	private static Point[] tileMarkers;
	private static boolean swapped;
	private static EasedValue progressBar;
	private static EasedPoint[] activeTiles;
	/**
	 * panelX starts at 58 * 6 = 348. Like panelY and panelSpacing, init halves it at most once.
	 */
	private static int panelX = (int) (58.0f * 6f);
	private static int panelY = 170;

	private static int panelSpacing = 410;

	public static void init() {
		if (!initialized) {
			initialized = true;
			// hudOffset is computed only on the first init, so later changes to
			// SpriteCache.offsetY do not move the panel.
			hudOffset = 295 - SpriteCache.offsetY;
			if (ServiceConfig.pendingSync) {
				panelX /= 2;
				panelY /= 2;
				panelSpacing /= 2;
			}
		}
		background = new AnimatedActor(Spawner.spriteIds);
		background.state = 1;
		tileBuffer = new EasedPoint[10];
		tiles = new EasedPoint[10];
		tileMarkers = new Point[10];
		tileCounters = new EasedValue[10];
		counters = new EasedValue[10];

		for (int i = 0; i < tiles.length; i++) {
			// Tiles start in a row spaced by panelSpacing. With 410, tile 0 sits at x -960 and
			// tile 9 at x 2730.
			int x = panelSpacing * i - 960;
			tileBuffer[i] = new EasedPoint(0, 0, 10);
			tiles[i] = new EasedPoint(x, 432, 30);

			// 0x10000 is the base scale. draw eases the highlighted tile to twice that value.
			tileCounters[i] = new EasedValue(0x10000, 10);
			tileMarkers[i] = new Point(x, 432);
			counters[i] = new EasedValue(0, 10);
		}
		activeTiles = tiles;
		swapped = false;
		// bar starts at -1, so draw lays out no tiles until setProgress gives it a target of 0 or
		// more.
		bar = new EasedValue(-1, 30);
		activeTiles = tiles;

		progressBar = new EasedValue(384, 15);
		progressBar.setTarget(hudOffset);
	}

	public static void resetPosition(boolean tf) {
		// Jumping to -3 and easing back to -1 changes the bar value, which makes draw update
		// lastCount. No tiles move, because both values are negative.
		bar.reset(-3);
		bar.setTarget(-1);

	}

	public static void release() {

		for (int i = 0; i < tiles.length; i++) {

			tileBuffer[i] = null;
			tiles[i] = null;
			tileCounters[i] = null;
			counters[i] = null;
		}

	}

	public static void swapTiles(boolean tf) {
		// Only the first call copies each tile's current position and target into tileBuffer.
		// Later calls leave activeTiles alone, so the switch happens once per init.
		if (!swapped) {
			for (int i = 0; i < activeTiles.length; i++) {
				tileBuffer[i].xAxis.reset(activeTiles[i].getCurrent().x);
				tileBuffer[i].yAxis.reset(activeTiles[i].getCurrent().y);
				tileBuffer[i].setTargetPoint(activeTiles[i].getTarget());

			}
			activeTiles = tileBuffer;
		}

		swapped = true;
	}

	public static void setProgress(int count) {
		bar.setTarget(count - 1);
	}

	public static void setBackgroundFrameSet(int frameSet) {
		background.switchFrameSet(frameSet);
	}

	public static void draw(int dt) {
		progressBar.advance(dt);
		bar.advance(dt);

		for (int i = 0; i < activeTiles.length; i++) {
			activeTiles[i].advance(dt);

			tileCounters[i].advance(dt);

			counters[i].advance(dt);
		}
		// Layout runs only when the eased bar value changes, not on every frame. cnt is the index
		// of the tile to highlight.
		if (lastCount != bar.value) {
			int x = panelX;
			int y = hudOffset;

			y = y + panelY;
			int cnt = bar.value;
			if (cnt >= 0) {
				for (int i = 0; i < activeTiles.length; i++) {
					if (i > 0) {
						int w;
						// The highlighted tile and the tile after it get a wider step, so the
						// highlighted tile has room on both sides. For a sprite width of 40, the
						// step is 61 instead of 41.
						if (i == cnt || i == cnt + 1) {
							w = TextureManager.getWidth(1658 + i);
							x += (w * 3) / 2 + 1;
						} else {
							w = TextureManager.getWidth(1658 + i);
							x += w + 1;
						}

					}
					activeTiles[i].setTargets(x, y);
					tileCounters[i].setTarget(i == cnt ? 0x20000 : 0x10000);
				}

			}
			lastCount = bar.value;
		}
		background.advance(dt);
		// The background actor follows the panel's eased y.
		int gy = progressBar.value;
		background.setWorldPos(537, gy);

	}

	public static void drawLabels() {
		SpriteCache.initialize();
		SpriteCache.drawSprite(1654, 320, 192);
		SpriteCache.drawSprite(1655, 320, 192);
		SpriteCache.drawSprite(1657, 320, 192);
		SpriteCache.drawSprite(1656, 320, 192);
		SpriteCache.drawRegion(0, 0, 640, 117);
		SpriteCache.drawRegion(0, 267, 640, 117);
		SpriteCache.drawRegion(0, 117, 192, 150);
		SpriteCache.drawRegion(448, 117, 192, 150);
		int gy = progressBar.value;
		SpriteCache.drawSprite(1650, 320, gy);
		SpriteCache.drawSprite(1651, 320, gy);
		SpriteCache.drawSprite(1653, 537, gy);
		background.drawAtOrigin();

		gy = panelY;
		for (int i = 0; i < 10; i++) {
			int x = activeTiles[i].getCurrent().x;
			gy = activeTiles[i].getCurrent().y;

			SpriteCache.drawSpriteScaled(1658 + i, x, gy, tileCounters[i].value);
			SpriteCache.drawSpriteFlipped(1668 + i, x, gy, false, 0, counters[i].value, tileCounters[i].value);
		}
		SpriteCache.drawSprite(1652, 320, 192);

	}

	public static void updateCounters(int cnt) {
		for (int i = 0; i < counters.length; i++) {
			// Tiles below cnt fade toward 255 and the rest toward 0. For example, with cnt 3,
			// counters 0 to 2 rise.
			if (i <= cnt - 1) {
				counters[i].setTarget(0xff);
			} else {
				counters[i].setTarget(0x00);
			}
		}
	}
}
