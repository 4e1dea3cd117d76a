/*
 * Holds the map scroll position as one Scroller per axis, fed by arrow-key calls and by touch
 * drags. Each frame syncViewOffset copies their stepped values into StageState.viewOffset. A press
 * and release less than 100 ms apart is also passed to LevelFlow as a tap, or as a pause when it
 * lands in menuButton. initView must run after the sprite layers are loaded and before any other
 * method here, and release nulls both scrollers.
 */
package c.a.a.d.j.level.camera;

import app.collision.Rect2;
import app.zenrivel.FrameTimer;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import c.a.a.d.j.level.flow.LevelFlow;
import c.a.a.d.j.level.hud.SpriteLayers;
import c.a.a.d.j.level.hud.StageState;
import app.economy.scroll.Scroller;

public final class MapCamera {
    private static Point2D viewOffset = null;
    
    private static Scroller scrollX;
    private static Scroller scrollY;
    
    private static int cellWidth;
    private static int cellHeight;
    
    private static Rect2 menuButton;
    
    private static long lastTouchTime;

    public static void initView() {
        cellWidth = 51;
        cellHeight = 87;
        
        // The scroll range is the layer image size less 1280 by 768. For example, an image 3000
        // wide gives an x range of 0 to 1720, and both scrollers start centred at 860.
        int rangeW = SpriteLayers.imageWidth - 1280;
        int rangeH = SpriteLayers.imageHeight - 768;
        
        viewOffset = new Point2D(rangeW / 2, rangeH / 2);
        scrollX = new Scroller(0, rangeW);
        scrollY = new Scroller(0, rangeH);
        scrollX.jumpTo(viewOffset.x);
        scrollY.jumpTo(viewOffset.y);
        // The centred point is only used to seed the scrollers. This fresh point is overwritten on
        // every frame by syncViewOffset.
        viewOffset = new Point2D();
        
        menuButton = new Rect2(1240, 672, 1280, 712);
    }

    public static void scrollLeft(int amount) {
        int newX = scrollX.getTarget();
        scrollX.setTarget(newX - amount);
    }

    public static void onTouchDown(int x, int y, int i) {
        if (i <= 0) {
            // Only pointer index 0 or below is handled. Coordinates are scaled by 1280/65536 and
            // 752/65536 through the shift, so x = 32768 becomes 640.
            scrollX.startDrag(1280 * x >> 16);
            scrollY.startDrag(752 * y >> 16);
            lastTouchTime = FrameTimer.getActiveTime();
        }
    }

    public static void release() {
        scrollX = null;
        scrollY = null;
    }

    public static void scrollRight(int amount) {
        int newX = scrollX.getTarget();
        scrollX.setTarget(newX + amount);
    }

    public static void onTouchDrag(int x, int y, int i) {
        if (i <= 0) {
            scrollX.drag(1280 * x >> 16);
            scrollY.drag(752 * y >> 16);
        }
    }

    public static void syncViewOffset() {
        // The stepped scroller values become the view offset, and StageState gets the same numbers
        // so the drawing code and the tap hit tests agree.
        viewOffset.x = scrollX.step();
        viewOffset.y = scrollY.step();
        StageState.viewOffset.x = viewOffset.x;
        StageState.viewOffset.y = viewOffset.y;
    }

    public static void scrollUp(int amount) {
        int newY = scrollY.getTarget();
        scrollY.setTarget(newY - amount);
    }

    public static void onTouchUp(int x, int y, int i) {
        if (i <= 0) {
            // The tap cell is found from the raw x and y, divided by 51 and 87 and then shifted by
            // the TileCache offsets, and it is tested against menuButton. The scrollers below get
            // the scaled coordinates instead.
            int col = x / cellWidth + TileCache.offsetX;
            int row = y / cellHeight + TileCache.offsetY;

            scrollX.release(1280 * x >> 16);
            scrollY.release(752 * y >> 16);

            // The duration is measured from the lastTouchTime that onTouchDown stored.
            long elapsed = FrameTimer.getActiveTime() - lastTouchTime;

            // only a short tap counts as a touch, not the end of a drag
            if (elapsed < 100L) {
                if (!menuButton.contains(col, row)) {
                    LevelFlow.onTouch(col, row);
                } else {
                    LevelFlow.pause();
                }
            }
        }
    }

    public static void scrollDown(int amount) {
        int newY = scrollY.getTarget();
        scrollY.setTarget(newY + amount);
    }
}
