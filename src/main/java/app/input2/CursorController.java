/*
 * Turns pointer and key input into board scrolling and taps. initialize builds one Scroller per
 * axis, spanning the board extent minus the screen size. Drags and key scrolls move the scrollers,
 * and syncPosition copies their advanced positions into savedPosition and GameState.cursor. A
 * short press and release becomes a tap passed to GameStateMachine.onTap. The other methods use
 * the scrollers, so they must come after initialize and before release.
 */
package app.input2;

import app.game.state.GameStateMachine;
import app.game.view.GameState;
import app.game.view.Turrets;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;
import app.util.EvtaNex;

public final class CursorController {
	private static Point savedPosition;
	private static int tileWidth;
	private static int tileHeight;
	private static Point pointerPosition;
	private static Scroller horizontalAxis;
	private static Scroller verticalAxis;
	
	
	
	public static void initialize() {
		tileWidth = 136;
		tileHeight = 204;

		int dx = Turrets.leftCount - 640;
		int dy = Turrets.rightCount - 384;
		// The first initialize starts at half the horizontal range and a quarter of the vertical
		// range. Later calls reuse the position last stored by syncPosition, because savedPosition
		// is replaced after the jump.
		if (savedPosition == null) {
			savedPosition = new Point(dx / 2, dy / 4);
		}
		horizontalAxis = new Scroller(0, dx);
		verticalAxis = new Scroller(0, dy);
		horizontalAxis.jumpTo(savedPosition.x);
		verticalAxis.jumpTo(savedPosition.y);
		savedPosition = new Point();
		pointerPosition = new Point();
	}
	public static void scrollLeft(int amount) {
		int pos = horizontalAxis.getPosition();
		horizontalAxis.setPosition(pos - amount);
	}
	public static void onPointerDown(int x, int y, int index) {
		// Only the first pointer, index 0, drives dragging and taps.
		if (index > 0) {
			return;
		}
		// Scale raw coordinates before dragging; for example, x = 65536 gives 480 and y = 65536
		// gives 320.
		horizontalAxis.beginDrag((x * 480) >> 16);
		verticalAxis.beginDrag((y * 320) >> 16);
		pointerPosition.set(x, y);
	}
	public static void release() {
		horizontalAxis = null;
		verticalAxis = null;
	}
	public static void scrollRight(int amount) {
		int pos = horizontalAxis.getPosition();
		horizontalAxis.setPosition(pos + amount);
	}
	public static void onPointerMove(int x, int y, int index) {
		if (index > 0) {
			return;
		}
		x = (x * 480) >> 16;
		y = (y * 320) >> 16;

		horizontalAxis.drag(x);
		verticalAxis.drag(y);
	}

	public static void syncPosition() {
		savedPosition.x = horizontalAxis.advance();
		savedPosition.y = verticalAxis.advance();
		GameState.cursor.x = savedPosition.x;
		GameState.cursor.y = savedPosition.y;
	}
	public static void scrollUp(int amount) {
		int pos = verticalAxis.getPosition();
		verticalAxis.setPosition(pos - amount);
	}
	public static void onPointerUp(int x, int y, int index) {
		if (index > 0) {
			return;
		}

		// The tap is passed on as raw coordinates divided by the tile size plus the sprite cache
		// offset; for example, x = 300 gives 2 + offsetX.
		int cellX = (x / tileWidth) + SpriteCache.offsetX;
		int cellY = (y / tileHeight) + SpriteCache.offsetY;
		horizontalAxis.endDrag((x * 480) >> 16);
		verticalAxis.endDrag((y * 320) >> 16);
		// A release closer than 1500 to the press point counts as a tap rather than a drag.
		boolean isTap = EvtaNex.hypotFixed(pointerPosition.x - x,
				pointerPosition.y - y) < 1500;
		if (isTap) {
			if (GameStateMachine.onTap(cellX, cellY)) {
				return;
			}
		}
		return;
	}
	public static void scrollDown(int amount) {
		int pos = verticalAxis.getPosition();
		verticalAxis.setPosition(pos + amount);
	}
}
