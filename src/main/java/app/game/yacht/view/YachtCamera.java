package app.game.yacht.view;

import app.game.view3.Backdrop;
import app.game.view3.WorldView;
import app.game.yacht.minigame.YachtMiniGame;
import app.geometry.Point;
import app.render.cache.SpriteCache;
import app.scroll.Scroller;

/**
 * Camera controller for the yacht map view.
 *
 * <p>Pans the camera through {@link Scroller} on touch input, translates screen
 * coordinates to world cells and forwards them to the mini-game.</p>
 */
public final class YachtCamera {

    private static Scroller panX;
    private static Scroller panY;
    private static Point view;
    private static Point basePoint = null;

    private static int scaleY;
    private static int scale;
    private static boolean locked;

    /** Initializes scroll limits and default camera position. */
    public static void init() {
        // A world cell is the pixel divided by these, plus the sprite offset. For example, x = 300
        // gives 300 / 136 = 2, plus offsetX.
        scale = 136;
        scaleY = 204;
        locked = false;
        // The pan range is the backdrop origin minus the 640 by 384 screen.
        int maxX = Backdrop.originX - 640;
        int maxY = Backdrop.originY - 384;
        // Only the first init computes the start position from the board. basePoint is then
        // replaced by a fresh Point, and later inits jump to that point.
        if (basePoint == null) {
            basePoint = new Point(
                    WorldView.screenWidth - WorldView.cellStride,
                    WorldView.screenHeight - WorldView.xOffset);
        }
        panX = new Scroller(0, maxX);
        panY = new Scroller(0, maxY);
        panX.jumpTo(basePoint.x);
        panY.jumpTo(basePoint.y);

        basePoint = new Point();
        view = new Point();
    }

    /**
     * Touch press: starts the pan drag, records the point and forwards the world cell to
     * {@link YachtMiniGame#onPress(int, int)}.
     */
    public static void moveCamera(int x, int y, int pointerId) {
        // Only the primary pointer (id 0 or below) is handled; other pointers are ignored.
        if (pointerId <= 0) {
            int cellX = x / scale + SpriteCache.offsetX;
            int cellY = y / scaleY + SpriteCache.offsetY;
            // When locked, panning is skipped but the cell is still forwarded.
            if (!locked) {
                // Scales the pixel into pan units: x = 640 gives 640 * 480 >> 16 = 4.
                panX.beginDrag(x * 480 >> 16);
                panY.beginDrag(y * 320 >> 16);
            }
            view.set(x, y);
            YachtMiniGame.onPress(cellX, cellY);
        }
    }

    /**
     * Drag step: moves the pan drag and forwards the world cell to
     * {@link YachtMiniGame#onTouch(int, int)}.
     */
    public static void dragCamera(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            int cellX = x / scale + SpriteCache.offsetX;
            int cellY = y / scaleY + SpriteCache.offsetY;
            if (!locked) {
                panX.drag(x * 480 >> 16);
                panY.drag(y * 320 >> 16);
            }
            YachtMiniGame.onTouch(cellX, cellY);
        }
    }

    /**
     * Touch release: ends the pan drag and forwards the world cell to
     * {@link YachtMiniGame#onRelease(int, int)}.
     */
    public static void releaseCamera(int x, int y, int pointerId) {
        if (pointerId <= 0) {
            int cellX = x / scale + SpriteCache.offsetX;
            int cellY = y / scaleY + SpriteCache.offsetY;
            if (!locked) {
                panX.endDrag(x * 480 >> 16);
                panY.endDrag(y * 320 >> 16);
            }
            YachtMiniGame.onRelease(cellX, cellY);
        }
    }
}
