package app.game.view3;

import app.geometry.Point;
import app.tilemap.TileMap;

/**
 * Static owner of the backdrop &mdash; one background {@link TileMap}
 * and one foreground {@link TileMap}, with two {@link Point}s holding
 * the layers' scroll offsets.
 */
public final class Backdrop {

    public static short backgroundSpeed = -27442;
    public static short foregroundSpeed = 18446;
    public static int backgroundWidth = 8181;
    public static int foregroundWidth = 8271;
    public static int backgroundHeight = 90;
    public static int foregroundHeight = 59;

    /** Background-layer tilemap &mdash; sized off {@link #backgroundWidth}
     *  / {@link #backgroundHeight}. */
    private static TileMap backgroundLayer;

    /** Foreground-layer tilemap &mdash; sized off {@link #foregroundWidth}
     *  / {@link #foregroundHeight}. */
    private static TileMap foregroundLayer;

    /** Background scroll offset (set once per {@link #scroll} call). */
    private static Point backgroundOffset;

    /** Foreground scroll offset (same). */
    private static Point foregroundOffset;

    /** Pixel-height of the background tilemap. */
    public static int phase;

    /** Pixel-height of the background tilemap. */
    public static int originY;

    /** Pixel-height of the foreground tilemap. */
    private static int layerSeed;

    /** Pixel-width of the background tilemap. */
    public static int originX;

    public static void init() {
        backgroundLayer = new TileMap(backgroundSpeed, backgroundWidth, backgroundHeight);
        foregroundLayer = new TileMap(foregroundSpeed, foregroundWidth, foregroundHeight);
        backgroundOffset = new Point();
        foregroundOffset = new Point();
        // phase and originY both take the background pixel height, originX takes its width and
        // layerSeed the foreground height.
        phase = backgroundLayer.getPixelHeight();
        layerSeed = foregroundLayer.getPixelHeight();
        originX = backgroundLayer.getPixelWidth();
        originY = backgroundLayer.getPixelHeight();
    }

    /**
     * Per-frame scroll update.
     *
     * @param mode         0 scrolls the foreground layer by a third of
     *                     the camera offset, otherwise the background
     *                     layer follows the full offset
     * @param cameraOffset camera position
     */
    public static void scroll(int mode, Point cameraOffset) {
        // The layers move opposite to the camera.
        int dx = -cameraOffset.x;
        int dy = -cameraOffset.y;
        backgroundOffset.set(dx, dy);
        foregroundOffset.set(dx, dy);
        foregroundLayer.getPixelWidth();
        backgroundLayer.getPixelWidth();
        if (mode == 0) {
            // The cast truncates toward zero: camera (300, -90) gives offset (-300, 90) and scroll
            // (-99, 29).
            int fgScrollX = (int) (backgroundOffset.x * 0.33F);
            int fgScrollY = (int) (backgroundOffset.y * 0.33F);
            foregroundLayer.scroll(fgScrollX, fgScrollY);
        } else {
            // WorldView calls mode 0 before the actors and mode 1 after the cells.
            backgroundLayer.scroll(foregroundOffset.x, foregroundOffset.y);
        }
    }

    /**
     * This is called on every tick while the board is active, and it does nothing.
     */
    public static void onPause() {}

    /**
     * Tear down both tilemaps and null the layer fields.
     */
    public static void release() {
        // This needs a prior init; a second release without init throws.
        backgroundLayer.release();
        foregroundLayer.release();
        backgroundLayer = null;
        foregroundLayer = null;
    }
}
