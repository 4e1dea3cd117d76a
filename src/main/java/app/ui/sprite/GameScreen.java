/*
 * Drives one game screen whose static state is built by init and torn down by dispose. update
 * steers two Camera objects, one toward the cursor and one toward the stage size, and ticks each
 * sprite subsystem. render reads the cameras' positions into pointer and viewSize, then draws in
 * back-to-front order: backdrop, particles, a clipped tile strip, then the overlays. update and
 * render dereference the points and cameras init creates, so neither may run before init or after
 * dispose.
 */
package app.ui.sprite;

import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.font.Screen;
import app.game.board4.Mover;
import app.geometry2.Point2D;
import app.minigame4.BackdropFiller;
import app.render.tiles.TileCache;
import app.main.core.game.camera.Camera;

public final class GameScreen {
	/**
	 * Width and height per stage index, read by setStage; init halves them in place once when
	 * ServiceConfig.paused is set, so stage 2 becomes 832 by 576.
	 */
	public static int[][] stageSizes = new int[][] {
		{ 1664, 384 },
		{ 1664, 384 },
		{ 1664, 1152 },
		{ 981, 384 }
	};

	private static Camera leftBoard;
	private static Camera rightBoard;
	private static boolean locked;

	private static Point2D viewSize;
	private static Point2D cursor;
	private static Point2D boardSize;
	private static Point2D pointer;

	private static int frameCount = 0;
	private static int stage;

	private static boolean initialized = false;

	public static int pickCell(int x, int y) {
		return TeamSpriteManager.indexAt(viewSize, x, y);
	}

	public static void init() {
		// The initialized flag keeps repeated init calls from halving the sizes again; everything
		// after this block runs on every call.
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.paused) {
				for (int i = 0; i < stageSizes.length; i++) {
					stageSizes[i][0] /= 2;
					stageSizes[i][1] /= 2;
				}
			}
		}
		ParticleManager.init();
		TeamSpriteManager.init();
		StatusPanel.init();
		ScoreDrawer.initLayout();
		WaveEffect.load(0);
		ShadowEffect.init();

		Viewport.position = new Point2D();
		Viewport.angle = 0;
		Viewport.fade = new Interpolator(0, 10);

		SpriteLayer.init();
		ToggleController.init();

		// The points and cameras are built after the subsystems, and layoutRightBoard and setStage
		// must come after them, since both dereference rightBoard, leftBoard, cursor and
		// boardSize.
		pointer = new Point2D();
		rightBoard = new Camera();
		cursor = new Point2D(0, 0);
		viewSize = new Point2D();
		leftBoard = new Camera();
		boardSize = new Point2D(0, 0);
		locked = false;

		layoutRightBoard();
		leftBoard.setup(12, 32, ShadowEffect.frameWidth, ShadowEffect.frameHeight, boardSize, 0, false);
		setStage(0);
	}

	public static void update(int i) {
		rightBoard.follow(cursor, false);
		rightBoard.updateScroll();
		leftBoard.follow(boardSize, false);
		leftBoard.updateScroll();

		// viewSize here holds the left camera position from the previous render, so particles
		// trail the view by one frame; with viewSize (400, 300) the particle origin is (200, 918).
		ParticleManager.move(viewSize.x / 2, viewSize.y / 2 + 768);
		WaveEffect.reset();
		ShadowEffect.clear();
		StatusPanel.update();
		TeamSpriteManager.update(i);
		ScoreDrawer.exit();
		Viewport.fade.advance();
		SpriteLayer.update(i);
		ToggleController.tick(i);
	}

	public static void setCursor(int x, int y) {
		cursor.set(x, y);
	}

	/**
	 * Reports whether the left camera is still scrolling on either axis, for instance after
	 * setStage has moved its target.
	 */
	public static boolean isBusy() {
		Camera camera = leftBoard;
		boolean xMoving = camera.scrollX.isMoving();
		boolean yMoving = camera.scrollY.isMoving();
		return xMoving || yMoving;
	}

	public static boolean hitHud(int x, int y) {
		return ToggleController.hitTest(viewSize, x, y);
	}

	public static void layoutRightBoard() {
		rightBoard.setup(18, 48, WaveEffect.spanA, WaveEffect.spanB, cursor, 0, false);
	}

	/**
	 * stage must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException before any field
	 * changes.
	 */
	public static void setStage(int stage) {
		boardSize.x = stageSizes[stage][0];
		boardSize.y = stageSizes[stage][1];
		leftBoard.follow(boardSize, false);
		GameScreen.stage = stage;
	}

	/**
	 * Unlike setCursor, which waits for the next update's follow call with false, this retargets
	 * the right camera at once with the flag set to true.
	 */
	public static void moveCursor(int x, int y) {
		cursor.set(x, y);
		rightBoard.follow(cursor, true);
	}

	/**
	 * After this, update and render would throw on the nulled points and cameras until init runs
	 * again.
	 */
	public static void dispose() {
		Viewport.position = null;
		Viewport.fade = null;

		ScoreDrawer.enter();
		SpriteLayer.dispose();
		ParticleManager.dispose();
		StatusPanel.dispose();

		TeamSpriteManager.release();
		ToggleController.release();
		WaveEffect.release();
		ShadowEffect.release();

		pointer = null;
		cursor = null;
		rightBoard = null;
		viewSize = null;
		leftBoard = null;
		boardSize = null;
	}

	public static void render() {
		GameScreen.pointer = rightBoard.getPosition();
		viewSize = leftBoard.getPosition();

		Screen.setColorRgb(10868471);
		Screen.resetScreen(-1);

		TileCache.drawOverlay(0, 0, 1280, 768);
		BackdropFiller.fillBackdrop();

		ParticleManager.draw();

		Screen.resetScreen(-1);
		// max is the top row of the tile strip: with viewSize.y 500 it is 268 and the strip covers
		// rows 268 to 767; once viewSize.y is 0 or less, max is 768 and the strip is skipped.
		int max = Math.max(0, 768 - viewSize.y);

		if (max < 768) {
			TileCache.clipRegion(0, max, 1280, 768 - max);
			WaveEffect.positionPrimary(pointer);
			Point2D offset = Mover.getOffsetFromTarget(pointer);
			TileCache.drawAt(1352, offset.x, offset.y);
			Point2D cameraOffset = Mover.getCameraOffsetFrom(pointer);
			TileCache.drawAt(1351, cameraOffset.x, cameraOffset.y);
			WaveEffect.positionSecondary(pointer);
			Point2D pointerCopy = pointer;
			TileCache.drawSized(1359, Viewport.position.x - pointerCopy.x, Viewport.position.y - pointerCopy.y, false,
				Viewport.angle, Viewport.fade.value);
			// Restores the full-screen clip so the overlays drawn below are not cut to the strip.
			TileCache.clipRegion(0, 0, 1280, 768);
		}

		ShadowEffect.position(viewSize);
		ToggleController.draw(viewSize);
		TeamSpriteManager.draw(viewSize);
		ScoreDrawer.drawScores(viewSize);
		SpriteLayer.render(viewSize);
		StatusPanel.draw();
		FloatingTextLayer.draw();
	}
}
