/*
 * Keeps the board's view origin in two Scrollers, one per axis, each built with the range 0 to the
 * panel size minus the 1280 by 768 view. Touch, drag and release from the first pointer drive the
 * scrollers, and the scroll methods shift their targets. saveView steps both scrollers each frame
 * and hands the result to SceneManager. Every method except initialize needs the scrollers that
 * initialize creates and release clears.
 */
package app.game.stage.camera;

import app.cooking.NetworkUtils;
import app.economy.ServiceConfig;
import app.economy.scroll.Scroller;
import app.game.board3.HudLayout;
import app.game.board3.SceneManager;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;

public final class CameraControl {
    private static int viewWidth = 800;
    private static boolean initialized = false;
    private static Scroller scrollerX, scrollerY;
    private static Point2D viewport = null;
    private static int cellWidth, cellHeight;
    private static Point2D focus;

    /**
     * The first call fixes the cell sizes and starts the view at x = viewWidth - 640 (160 by
     * default), at the bottom. Later calls reuse viewport as saveView last wrote it, so a camera
     * initialized again resumes where it was.
     */
    public static void initialize() {
        if (!initialized) {
            initialized = true;
            cellWidth = 51;
            cellHeight = 87;
            if (ServiceConfig.paused) {
                viewWidth /= 2;
            }
        }
        int maxX = HudLayout.panelWidth - 1280;
        int maxY = HudLayout.screenHeight - 768;
        if (viewport == null) {
            viewport = new Point2D(viewWidth - 640, maxY);
        }
        scrollerX = new Scroller(0, maxX);
        scrollerY = new Scroller(0, maxY);
        scrollerX.jumpTo(viewport.x);
        scrollerY.jumpTo(viewport.y);
        viewport = new Point2D();
        focus = new Point2D();
    }

    /**
     * Moves the target relative to the current target, so repeated calls add up before stepping
     * catches up.
     */
    public static void scrollLeft(int amount) {
        int target = scrollerX.getTarget();
        scrollerX.setTarget(target - amount);
    }

    public static void handleTouch(int x, int y, int pointer) {
        if (pointer <= 0) {
            // (x * 1280) >> 16 scales x as a fraction of 65536 onto the 1280-wide view, so 32768
            // becomes 640; y is scaled onto 752 the same way.
            scrollerX.startDrag((x * 1280) >> 16);
            scrollerY.startDrag((y * 752) >> 16);
            focus.set(x, y);
        }
    }

    public static void release() {
        scrollerX = null;
        scrollerY = null;
    }

    public static void scrollRight(int amount) {
        int target = scrollerX.getTarget();
        scrollerX.setTarget(target + amount);
    }

    public static void handleDrag(int x, int y, int pointer) {
        if (pointer <= 0) {
            scrollerX.drag((x * 1280) >> 16);
            scrollerY.drag((y * 752) >> 16);
        }
    }

    public static void saveView() {
        // Stepping here is what moves the view; targets set by the scroll methods take effect only
        // through this call.
        viewport.x = scrollerX.step();
        viewport.y = scrollerY.step();
        SceneManager.setViewOrigin(viewport);
    }

    public static void scrollUp(int amount) {
        int target = scrollerY.getTarget();
        scrollerY.setTarget(target - amount);
    }

    public static void handleRelease(int x, int y, int pointer) {
        if (pointer <= 0) {
            // Cell indices come from the raw coordinates divided by the cell size, plus the tile
            // cache offset. The press point stored by handleTouch uses the same raw units.
            int cellX = (x / cellWidth) + TileCache.offsetX;
            int cellY = (y / cellHeight) + TileCache.offsetY;
            scrollerX.release((x * 1280) >> 16);
            scrollerY.release((y * 752) >> 16);
            // a release close to the press point counts as a tap on that cell
            if (EvtaNex.magnitude(focus.x - x, focus.y - y) < 1500) {
                NetworkUtils.tapCell(cellX, cellY);
            }
        }
    }

    public static void fitHeight() {
        scrollerY.jumpTo((HudLayout.layoutWidth * 3) / 2);
    }

    public static void scrollDown(int amount) {
        int target = scrollerY.getTarget();
        scrollerY.setTarget(target + amount);
    }

    public static void resetBottom() {
        viewport.y = HudLayout.screenHeight - 768;
        scrollerY.jumpTo(viewport.y);
    }
}
