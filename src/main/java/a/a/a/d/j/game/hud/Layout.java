/*
 * Holds the three tile maps that make up the track layers and scrolls them relative to the view.
 * init also sets trackLength and trackWidth from trackB, which MapScroller and LevelScreen read
 * afterwards. It loads the sprite ranges that release frees. drawTrack picks a layer by index 1 to
 * 4: layers 1 and 2 move with the view, layer 3 moves faster, and 4 draws a fixed overlay.
 */
package a.a.a.d.j.game.hud;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.tilemap.TileMap;

public final class Layout {

	private static int margin = 32;
	private static TileMap trackA;
	private static TileMap trackB;
	private static TileMap trackC;
	public static int trackLength;
	public static int trackWidth;
	public static short widthA = 7375;
	public static short widthB = 4678;
	public static short widthC = 10106;
	public static int heightA = 1592;
	public static int heightB = 1495;
	public static int heightC = 1381;
	public static int originA = 46;
	public static int originB = 97;
	public static int originC = 114;
	private static boolean isHidden;
	private static boolean initialized = false;

	public static void init() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				// The initialized flag halves margin only once, so later rounds do not shrink it
				// again.
				margin /= 2;
			}
		}
		trackA = new TileMap(widthA, heightA, originA);
		trackB = new TileMap(widthB, heightB, originB);
		trackC = new TileMap(widthC, heightC, originC);

		trackLength = trackB.getPixelWidth();
		trackWidth = trackB.getPixelHeight();
		isHidden = false;
		SpriteCache.loadRange(1381, 114);
		SpriteCache.loadRange(1495, 97);
		SpriteCache.loadRange(1592, 46);
	}

	public static void drawTrack(int idx, Point refPoint) {

		if (idx == 1) {
			// Layers 1 and 2 are shifted up by margin, so a cursor y of 0 scrolls them to -32 at
			// full margin.
			int py = -(refPoint.y + margin);
			trackC.scroll(-refPoint.x, py);
		}

		if (idx == 2) {
			int py = -(refPoint.y + margin);
			trackB.scroll(-refPoint.x, py);
		}

		if (idx == 3) {
			// Layer 3 scrolls at 5/4 of the view's speed, with 1248 added to y. For example, a
			// cursor x of 400 gives -500.
			int px = -refPoint.x * 5 / 4;
			int py = 1248 - refPoint.y * 5 / 4;
			trackA.scroll(px, py);
		}
		if (idx == 4) {
			if (!isHidden) {
				SpriteCache.drawSprite(1690, 320, 192);
				SpriteCache.drawSprite(1691, 320, 192);
			} else {
				// When hidden, layer 4 sets up viewport 0 instead of drawing the two overlay
				// sprites.
				CurrencyTracker.setupViewport(0);
			}
		}

	}

	public static void release() {
		trackB.release();
		trackC.release();
		trackA.release();
		trackB = null;
		trackC = null;
		trackA = null;
		TextureManager.releaseSpriteRange(1381, 114);
		TextureManager.releaseSpriteRange(1495, 97);
		TextureManager.releaseSpriteRange(1592, 46);

	}

	public static void doNothing() {

	}

}
