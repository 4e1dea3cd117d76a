/*
 * Turns touch drags, key scrolling and taps into a scroll position over the board and into taps on
 * it. Two Scroller objects track the horizontal and vertical offsets. setCursor, dragBy and
 * checkHover feed them press, move and release positions for the first finger only. syncCursor
 * steps them each frame and publishes the result to GameStats.cursorPos. init must run before any
 * other method, and release drops the scrollers.
 */
package app.scroll2;

import app.flow2.SceneController;
import app.game.overlay2.ArrowGauge;
import app.game.overlay2.GameStats;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;
import app.economy.scroll.Scroller;

public final class ScrollCursor {
    private static int scaleX;
    private static Point2D cursor;
    private static Scroller scrollX;
    private static int scaleY;
    private static Scroller scrollY;
    private static Point2D savedScroll = null;
 

    public static void init() {
        scaleX = 51;
        scaleY = 87;
        // The scroll range is the gauge extents minus the 1280 by 768 view. The first init starts
        // at half the horizontal range and a quarter of the vertical range.
        int maxX = ArrowGauge.leftStart - 1280;
        int maxY = ArrowGauge.rightStart - 768;

        if(savedScroll == null) {
            savedScroll = new Point2D(maxX / 2, maxY / 4);
        }

        scrollX = new Scroller(0, maxX);
        scrollY = new Scroller(0, maxY);
        scrollX.jumpTo(savedScroll.x);
        scrollY.jumpTo(savedScroll.y);
        // A fresh point that syncCursor refills every frame, so the next init restores the last
        // scroll position.
        savedScroll = new Point2D();
        cursor = new Point2D();
    }

    public static void scrollLeft(int amount) {
        int x = scrollX.getTarget();
		scrollX.setTarget(x - amount);
    }

    public static void setCursor(int screenX, int screenY, int fingerId) {
        if(fingerId <= 0) {
            // Scales the coordinate by 1280/65536; for example, 32768 becomes 640.
            scrollX.startDrag(screenX * 1280 >> 16);
            scrollY.startDrag(screenY * 752 >> 16);
            cursor.set(screenX, screenY);
        }
    }

   public static void release() {
        scrollX = null;
	    scrollY = null;
    }

    public static void scrollRight(int amount) {
        int x = scrollX.getTarget();
        scrollX.setTarget(x + amount);
    }

    public static void dragBy(int screenX, int screenY, int fingerId) {
        if(fingerId <= 0) {
            scrollX.drag(screenX * 1280 >> 16);
            scrollY.drag(screenY * 752 >> 16);
        }
    }

    public static void syncCursor() {
        savedScroll.x = scrollX.step();
        savedScroll.y = scrollY.step();
        int x = savedScroll.x;
        int y = savedScroll.y;
        GameStats.cursorPos.x = x;
        GameStats.cursorPos.y = y;
    }

    public static void scrollUp(int amount) {
        int y = scrollY.getTarget();
        scrollY.setTarget(y - amount);
    }

    public static void checkHover(int screenX, int screenY, int fingerId) {
        if(fingerId <= 0) {
            // Tile coordinates divide by the cell size: screenX 510 gives column 10, plus the
            // cache offset.
            int tileX = screenX / scaleX + TileCache.offsetX;
            int tileY = screenY / scaleY + TileCache.offsetY;
            scrollX.release(screenX * 1280 >> 16);
            scrollY.release(screenY * 752 >> 16);
            int dist = EvtaNex.magnitude(cursor.x - screenX, cursor.y - screenY);
			
            // A short movement counts as a tap and is passed to the scene.
            if(dist < 1500 && SceneController.handleTap(tileX, tileY)) {
            }
        }
    }

    public static void scrollDown(int amount) {
        int y = scrollY.getTarget();
	    scrollY.setTarget(y + amount);
    }
}
