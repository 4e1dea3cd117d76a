/*
 * Turns touch drags and key steps into a camera offset, with one Scroller per axis, all in static
 * state. init must run before any other method, since it builds the scrollers and the touch point
 * they use. Press, drag and release pass scaled coordinates to the scrollers, and a release near
 * its press selects a tile in GameState. saveOffset advances both scrollers and hands the result
 * to SceneManager.setOrigin.
 */
package app.scene.camera;

import app.economy.scroll.Scroller;
import app.farm.ranch.GameState;
import app.farm.ranch.manager.ParticleLayer;
import app.farm.ranch.manager.PenManager;
import app.farm.ranch.manager.SceneManager;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;

public final class CameraController {
    private static Scroller scrollerX;
    private static Scroller scrollerY;
    private static int tileWidth;
    private static int tileHeight;
    /**
     * Holds the last offset published by saveOffset; init reads it to resume the scrollers before
     * replacing it with a fresh Point2D.
     */
    private static Point2D viewOffset = null;
    private static Point2D touchPoint;

    public static void init() {
        tileWidth = 51;
        tileHeight = 87;
        // The x range is ParticleLayer.rowCount minus 1280, so a rowCount of 2000 allows offsets
        // from 0 to 720; y uses phase minus 768 the same way.
        int maxOffsetX = ParticleLayer.rowCount - 1280;
        int maxOffsetY = ParticleLayer.phase - 768;
        
        if (viewOffset == null) {
            viewOffset = new Point2D(0, 0);
        }
        
        scrollerX = new Scroller(0, maxOffsetX);
        scrollerY = new Scroller(0, maxOffsetY);
        scrollerX.jumpTo(viewOffset.x);
        scrollerY.jumpTo(viewOffset.y);
        
        viewOffset = new Point2D();
        touchPoint = new Point2D();
    }

    public static void scrollLeft(int step) {
        // Steps from the current target, not the current position, so repeated calls add up before
        // the scroller catches up.
        int x = scrollerX.getTarget();
        scrollerX.setTarget(x - step);
    }

    public static void onPressed(int x, int y, int pointerIndex) {
        if (pointerIndex <= 0) {
            // Touch coordinates are 16.16 fixed point; scale to screen pixels
            int scaledX = x * 1280 >> 16;
            int scaledY = y * 752 >> 16;
            scrollerX.startDrag(scaledX);
            scrollerY.startDrag(scaledY);
            // Raw, unscaled coordinates are kept so onReleased can measure the tap distance in the
            // same units.
            touchPoint.set(x, y);
        }
    }

    public static void saveOffset() {
        viewOffset.x = scrollerX.step();
        viewOffset.y = scrollerY.step();
        SceneManager.setOrigin(viewOffset);
    }

    public static void scrollRight(int step) {
        int x = scrollerX.getTarget();
        scrollerX.setTarget(x + step);
    }

    public static void onDragged(int x, int y, int pointerIndex) {
        if (pointerIndex <= 0) {
            int scaledX = x * 1280 >> 16;
            int scaledY = y * 752 >> 16;
            scrollerX.drag(scaledX);
            scrollerY.drag(scaledY);
        }
    }

    public static void resetHorizontal() {
        scrollerX.setTarget(0);
    }

    public static void scrollUp(int step) {
        int y = scrollerY.getTarget();
        scrollerY.setTarget(y - step);
    }

    public static void onReleased(int x, int y, int pointerIndex) {
        if (pointerIndex <= 0) {
            // Tile cells come from the raw coordinates, so x = 102 with tileWidth 51 gives column
            // 2 plus TileCache.offsetX.
            int tileGridX = x / tileWidth + TileCache.offsetX;
            int tileGridY = y / tileHeight + TileCache.offsetY;
            int scaledX = x * 1280 >> 16;
            int scaledY = y * 752 >> 16;
            scrollerX.release(scaledX);
            scrollerY.release(scaledY);
            
            // Treat a release close to the press point as a tap
            int dist = EvtaNex.magnitude(touchPoint.x - x, touchPoint.y - y);
            if (dist < 1500) {
                GameState.select(tileGridX, tileGridY);
            }
        }
    }

    public static void centerHorizontal() {
        int capacity = PenManager.getCapacity();
        scrollerX.setTarget(capacity);
    }

    public static void scrollDown(int step) {
        int y = scrollerY.getTarget();
        scrollerY.setTarget(y + step);
    }

    public static void setBounds() {
        // Limits x to the range 0 to capacity minus 640, so a capacity of 2000 gives 0 to 1360.
        int maxOffsetX = PenManager.getCapacity() - 640;
        scrollerX.setRange(0, maxOffsetX);
    }
}
