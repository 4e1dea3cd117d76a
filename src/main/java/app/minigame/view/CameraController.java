/*
 * Turns pointer events into grid cell coordinates for StageController and, unless panLocked, feeds
 * scaled coordinates to two Scroller pans. reset must run before any event, because it creates the
 * scrollers and the cursor. Only the pointer with id 0 or below is handled; others are ignored.
 */
package app.minigame.view;

import b.a.a.d.p.scrolling.Scroller;
import app.game.tray.HudOverlay;
import app.game.tray.WorldView;
import app.geom2.Vector2i;
import app.minigame.flow.StageController;
import game.fog.FogGrid;

public final class CameraController {
	
	private static int cellWidth;
	private static int cellHeight;
	private static Vector2i cursor;
	private static Vector2i viewport = null;
	private static Scroller panX;
	private static Scroller panY;
	private static boolean panLocked;
	
	public static void reset() {
		cellWidth = 68;
		cellHeight = 121;
		panLocked = false;
		int hudX = HudOverlay.hudX;
		int hudY = HudOverlay.hudY;
		int maxPanX = hudX - 1280;
		int maxPanY = hudY - 768;
		
		// viewport is null only on the first reset. Later resets jump the pans to the Vector2i
		// created at the end of the previous reset, not to the WorldView-based start.
		if (viewport == null) {
			viewport = new Vector2i(WorldView.baseScreenWidth - WorldView.tileSize, WorldView.baseScreenHeight - WorldView.borderSize);
		}
		
		panX = new Scroller(0, maxPanX);
		panY = new Scroller(0, maxPanY);
		panX.jumpTo(viewport.x);
		panY.jumpTo(viewport.y);
		viewport = new Vector2i();
		cursor = new Vector2i();
	}

	public static void press(int x, int y, int pointerId) {
		if (pointerId <= 0) {
			// Cell index is the pixel divided by the cell size plus the grid origin; x = 200 gives
			// 200 / 68 = 2, plus originX.
			int cellX = x / cellWidth + FogGrid.originX;
			int cellY = y / cellHeight + FogGrid.originY;

			if (!panLocked) {
				// Scales by 960/65536 with a shift; x = 1280 gives 1228800 >> 16 = 18.
				panX.beginDrag(x * 960 >> 16);
				panY.beginDrag(y * 540 >> 16);
			}
			
			cursor.setXY(x, y);
			StageController.onTouchDown(cellX, cellY);
		}
	}

	public static void drag(int x, int y, int pointerId) {
		if (pointerId <= 0) {
			int cellX = x / cellWidth + FogGrid.originX;
			int cellY = y / cellHeight + FogGrid.originY;

			if (!panLocked) {
				panX.drag(x * 960 >> 16);
				panY.drag(y * 540 >> 16);
			}
			
			StageController.onTouchMove(cellX, cellY);
		}
	}

	public static void release(int x, int y, int pointerId) {
		if (pointerId <= 0) {
			int cellX = x / cellWidth + FogGrid.originX;
			int cellY = y / cellHeight + FogGrid.originY;
			
			if (!panLocked) {
				panX.endDrag(x * 960 >> 16);
				panY.endDrag(y * 540 >> 16);	
			}
			
			// Cell coordinates, not pixels, are passed on, so StageController and SpinLogic hit
			// tests work in cells.
			StageController.onTouchUp(cellX, cellY);
		}
	}
}
