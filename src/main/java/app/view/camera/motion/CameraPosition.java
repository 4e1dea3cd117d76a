/*
 * Keeps the camera position as one Scroller per axis. Keyboard scrolling moves their targets, and
 * pointer press, drag and release feed scaled pointer coordinates into them. saveCenter steps both
 * scrollers each frame and passes the result to WorldView. reset must run before any other method,
 * because it creates the scrollers and targetPoint. A release that lands near its press selects
 * the world cell under it.
 */
package app.view.camera.motion;

import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.economy.scroll.Scroller;
import app.render.tiles.TileCache;
import app.scene.overlay.BuildingManager;
import app.scene.overlay.WeatherLayer;
import app.scene.overlay.WorldView;
import app.zoo.attraction.GameWorld;

public final class CameraPosition {

	private static Scroller pannerX;
	private static Scroller pannerY;

	private static int speedX;

	private static int speedY;

	private static Point2D targetPoint;
	private static Point2D cameraCenter = null;

	public static void reset() {
		speedX = 51;
		speedY = 87;
		// The upper scroll bound is WeatherLayer.stepCount minus 1280; for example, 2000 gives a
		// range of 0 to 720.
		int xTarget = WeatherLayer.stepCount - 1280;
		int yTarget = WeatherLayer.offsetSeed - 768;
		if (cameraCenter == null)
			cameraCenter = new Point2D(0, 0);
		pannerX = new Scroller(0, xTarget);
		pannerY = new Scroller(0, yTarget);
		// The scrollers start at the previous center, so a repeated reset keeps the old position,
		// while the first call starts at (0,0).
		pannerX.jumpTo(cameraCenter.x);
		pannerY.jumpTo(cameraCenter.y);
		// A fresh point replaces the old center after it has been read, and saveCenter fills it in
		// on each frame.
		cameraCenter = new Point2D();
		targetPoint = new Point2D();
	}

	public static void scrollLeft(int delta) {
		int x = pannerX.getTarget();
		pannerX.setTarget(x - delta);
	}

	public static void scrollRight(int delta) {
		int x = pannerX.getTarget();
		pannerX.setTarget(x + delta);
	}

	public static void moveTo(int pointerX, int pointerY, int pointerIndex) {
		// Only pointer indexes of zero or less (the first finger) move the camera.
		if (pointerIndex <= 0) {
			// Pointer coordinates are scaled by multiplying and shifting right by 16; for example,
			// x 32768 gives 640.
			pannerX.startDrag(pointerX * 1280 >> 16);
			pannerY.startDrag(pointerY * 752 >> 16);
			// The raw press point is kept so that touchMove can measure how far the pointer
			// travelled.
			targetPoint.set(pointerX, pointerY);
		}
	}

	public static void centerX() {
		pannerX.setTarget(BuildingManager.getOriginX());
	}

	public static void scrollDown(int delta) {
		int y = pannerY.getTarget();
		pannerY.setTarget(y + delta);
	}

	public static void saveCenter() {
		cameraCenter.x = pannerX.step();
		cameraCenter.y = pannerY.step();
		WorldView.setOrigin(cameraCenter);
	}

	public static void jumpTo(int pointerX, int pointerY, int pointerIndex) {
		if (pointerIndex <= 0) {
			pannerX.drag(pointerX * 1280 >> 16);
			pannerY.drag(pointerY * 752 >> 16);
		}
	}

	public static void stopX() {
		pannerX.setTarget(0);
	}

	public static void scrollUp(int delta) {
		int y = pannerY.getTarget();
		pannerY.setTarget(y - delta);
	}

	public static void touchMove(int pointerX, int pointerY, int pointerIndex) {
		if (pointerIndex <= 0) {
			// The world cell is the raw pointer divided by the speed divisor plus the tile offset;
			// for example, pointerX 5100 gives 100 plus offsetX.
			int worldX = pointerX / speedX + TileCache.offsetX;
			int worldY = pointerY / speedY + TileCache.offsetY;
			pannerX.release(pointerX * 1280 >> 16);
			pannerY.release(pointerY * 752 >> 16);
			// Select only when the pointer stayed close to where it was pressed.
			int dist = EvtaNex.magnitude(targetPoint.x - pointerX, targetPoint.y - pointerY);
			if (dist < 1500)
				GameWorld.selectAt(worldX, worldY);
		}
	}

	public static void centerOnBottom() {
		// Only the upper bound of the horizontal range changes, to the building origin minus 640.
		pannerX.setRange(0, BuildingManager.getOriginX() - 640);
	}
}
