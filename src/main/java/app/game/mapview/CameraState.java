/*
 * Holds two static TileMap layers built from fixed seed, range and step values and scrolls them
 * opposite to the view position, one at about a third of the speed. initScroll must run before
 * updateScroll, and releaseScroll nulls both layers, so another initScroll is needed before the
 * next update.
 */
package app.game.mapview;

import app.geometry2.Point2D;
import app.tilemap2.TileMap;

public final class CameraState {
    private static TileMap scrollX;
    private static Point2D scrollPos;
    private static TileMap scrollY;
    private static Point2D scrollPosY;
    private static int scrollPhase;
    public static short seedX = -27442;
    public static short seedY = 18446;
    public static int rangeX = 8181;
    public static int rangeY = 8271;
    public static int stepX = 90;
    public static int stepY = 59;
    public static int animFrame;
    public static int offsetX;
    public static int offsetY;

    /**
     * The size fields read the TileMaps, so both layers must be built first.
     */
    public static void initScroll() {
        scrollX = new TileMap(seedX, rangeX, stepX);
        scrollY = new TileMap(seedY, rangeY, stepY);
        scrollPos = new Point2D();
        scrollPosY = new Point2D();
        animFrame = scrollX.pixelHeight();
        scrollPhase = scrollY.pixelHeight();
        offsetX = scrollX.pixelWidth();
        offsetY = scrollX.pixelHeight();
    }

    /**
     * Mode 0 moves scrollY by a third of the negated view; for view (300, 90) that is (-99, -29),
     * since the int cast truncates -29.7 toward zero. Any other mode moves scrollX by the full
     * negated view.
     */
    public static void updateScroll(int mode, Point2D view) {
        int negX = -view.x;
        int negY = -view.y;
        scrollPos.set(negX, negY);
        scrollPosY.set(negX, negY);
        scrollY.pixelWidth();
        scrollX.pixelWidth();
        if (mode == 0) {
            scrollY.scrollTo((int)(scrollPos.x * 0.33F), (int)(scrollPos.y * 0.33F));
        } else {
            scrollX.scrollTo(scrollPosY.x, scrollPosY.y);
        }
    }

    public static void releaseScroll() {
        scrollX.release();
        scrollY.release();
        scrollX = null;
        scrollY = null;
    }

    public static void renderScroll() {
    }
}
