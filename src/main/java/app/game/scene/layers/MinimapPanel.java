/*
 * Builds two tile maps and tiles one of them across the view, shifted opposite to the camera. The
 * public counts are derived in init from the maps' pixel sizes.
 */
package app.game.scene.layers;

import app.geometry.Point;
import app.tilemap.TileMap;

public final class MinimapPanel {

    public static short PALETTE_A = 0x78eb;
    public static short PALETTE_B = (short) 0xa42b;

    public static int WIDTH = 6176;
    public static int HEIGHT = 6011;
    public static int PADDING = 26;
    public static int SPACING = 165;

    public static int frameCount;
    public static int stepCount;
    public static int rowCount;
    private static int spanCount;

    private static TileMap frameTable;
    private static TileMap stepTable;

    private static Point offset;

    private static Point cursor;

    public static void init() {
        frameTable = new TileMap(PALETTE_A, WIDTH, PADDING);
        stepTable = new TileMap(PALETTE_B, HEIGHT, SPACING);
        offset = new Point();
        cursor = new Point();
        frameCount = frameTable.getPixelHeight();
        spanCount = stepTable.getPixelHeight();
        // Pixel width times 33.8, truncated: a width of 100 gives 3380.
        stepCount = (int) (stepTable.getPixelWidth() * 33.8f);
        rowCount = stepTable.getPixelHeight();
    }

    public static void draw(int pass, Point camOrigin) {
        // repeat the strip horizontally from the negated camera origin
        int outOffX = -camOrigin.x;
        int outOffY = -camOrigin.y;

        offset.set(outOffX, outOffY);

        cursor.set(outOffX, outOffY);

        int stepW = stepTable.getPixelWidth();
        if (pass == 0) {
            // Only pass 0 draws. The int column is compared with 33.8, so columns 0 through 33
            // run, giving 34 copies stepW apart. With stepW 100 and camera x 50, they start at
            // -50, 50, 150 and onward.
            for (int col = 0; col < 33.8f; col++) {
                stepTable.scroll(offset.x + (stepW * col), offset.y);
            }
        }
    }

    public static void release() {
        frameTable.release();
        stepTable.release();
        frameTable = null;
        stepTable = null;
    }

    public static void noop() {}
}
