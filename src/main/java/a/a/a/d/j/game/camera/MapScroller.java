/*
 * Keeps a horizontal and a vertical Scroller over the visible part of the track. Keys drive them
 * through Camera, and pointer drags drive them here. Each frame, copyToView advances both and
 * writes the result into GameState.cursor. A release within 100 ms of the press counts as a tap
 * and goes to LevelScreen, or pauses the level when it lands inside hitArea.
 */
package a.a.a.d.j.game.camera;

import a.a.a.d.j.game.hud.GameState;
import a.a.a.d.j.game.hud.Layout;
import a.a.a.d.j.game.level.LevelScreen;
import app.frame.FrameTimer;
import app.geom.Rect2;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;

public final class MapScroller {
	private static Scroller xScroll;
	private static Scroller yScroll;
	private static int viewWidth, viewHeight;
	private static Point viewCenter = null;
	private static Rect2 hitArea;
	private static long lastDragTime;

	
	public static void init() {
		viewWidth = 136;
		viewHeight = 204;
		
		// The range is the track size minus a 640 by 384 view, so it depends on Layout.init having
		// set trackLength and trackWidth. For example, a track 2000 pixels long allows x from 0 to
		// 1360.
		int maxScrollX = Layout.trackLength - 640;
		int maxScrollY = Layout.trackWidth - 384;
		viewCenter = new Point(maxScrollX / 2, maxScrollY / 2);
		xScroll = new Scroller(0, maxScrollX);
		yScroll = new Scroller(0, maxScrollY);
		xScroll.jumpTo(viewCenter.x);
		yScroll.jumpTo(viewCenter.y);
		viewCenter = new Point();
		hitArea = new Rect2(440, 240, 480, 280);
	}

	public static void scrollDown(int dt) {
		int pos = yScroll.getPosition();
		yScroll.setPosition(pos + dt);
	}

	public static void release() {
		xScroll = null;
		yScroll = null;
	}

	public static void scrollLeft(int dt) {
		int pos = xScroll.getPosition();
		xScroll.setPosition(pos - dt);
	}

	public static void scrollRight(int dt) {
		int pos = xScroll.getPosition();
		xScroll.setPosition(pos + dt);
	}

	public static void scrollUp(int dt) {
		int pos = yScroll.getPosition();
		yScroll.setPosition(pos - dt);
	}

	public static void onPointerDown(int x, int y, int pointerId) {
		// Only pointerId <= 0 is handled; other values are ignored.
		if (pointerId <= 0) {
			// Drag coordinates are scaled by 480/65536 and 320/65536 before they reach the
			// scrollers. For example, an x of 65536 becomes 480.
			xScroll.beginDrag(x * 480 >> 16);
			yScroll.beginDrag(y * 320 >> 16);
			lastDragTime = FrameTimer.getActiveTime();
		}
	}

	public static void onPointerMove(int x, int y, int pointerId) {
		if (pointerId <= 0) {
			xScroll.drag(x * 480 >> 16);
			yScroll.drag(y * 320 >> 16);
		}
	}

	public static void onPointerUp(int x, int y, int pointerId) {
		if (pointerId <= 0) {
			// The tap point uses the raw pointer position divided by the view size plus the sprite
			// cache offset. It does not use the scaled drag values.
			int gx = x / viewWidth + SpriteCache.offsetX;
			int gy = y / viewHeight + SpriteCache.offsetY;
			xScroll.endDrag(x * 480 >> 16);
			yScroll.endDrag(y * 320 >> 16);
			// a quick release counts as a tap
			if (FrameTimer.getActiveTime() - lastDragTime < 100) {
				if (!hitArea.contains(gx, gy)) {
					LevelScreen.onTap(gx, gy);
				} else {
					LevelScreen.pause();
				}
			}
		}
	}

	public static void copyToView() {
		viewCenter.x = xScroll.advance();
		viewCenter.y = yScroll.advance();

		Point p = viewCenter;
		GameState.cursor.x = p.x;
		GameState.cursor.y = p.y;

	}
}
