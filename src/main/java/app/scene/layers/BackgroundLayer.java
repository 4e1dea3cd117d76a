/*
 * Builds two tile layers from the static seed and size settings, derives the public dimension
 * counters from their pixel sizes, and on each draw pass lays the second layer out as a horizontal
 * row of copies offset by the camera. Call init before scroll, since scroll reads the layers and
 * scratch vector init creates. release disposes both layers and nulls them, so init must run again
 * before the next scroll.
 */
package app.scene.layers;

import app.geom2.Vector2i;
import app.tiles.TileLayer;

public final class BackgroundLayer {

    private static TileLayer rngA;

    private static TileLayer rngB;

    public static int tileCount;

    public static int colCount;

    private static Vector2i scratchA;

    private static Vector2i scratchB;

    private static int tileCountB;

    public static int rowCount;

    public static short seedA = 30955;

    public static short seedB = -23509;

    public static int widthA = 6176;

    public static int widthB = 6011;

    public static int heightA = 26;

    public static int heightB = 165;

    public static void init() {
        rngA = new TileLayer(seedA, widthA, heightA);
        rngB = new TileLayer(seedB, widthB, heightB);
        scratchA = new Vector2i();
        scratchB = new Vector2i();
        tileCount = rngA.getPixelHeight();
        tileCountB = rngB.getPixelHeight();
        // Second layer's pixel width times 33.8, truncated to an int; a width of 100 gives 3380.
        rowCount = (int) (rngB.getPixelWidth() * 33.8f);
        colCount = rngB.getPixelHeight();
    }

    public static void scroll(int layer, Vector2i pos) {
        // Negating the camera origin turns it into a draw offset, so an origin of (200, 50) places
        // the layer at (-200, -50).
        int x = -pos.x;
        int y = -pos.y;
        scratchA.setXY(x, y);
        scratchB.setXY(x, y);
        int width = rngB.getPixelWidth();

        // Only the second tile layer is repeated across the scene, on the first pass
        if (layer == 0) {
            // Comparing the int counter with 33.8f runs i from 0 through 33, so 34 copies are
            // placed, each one layer width further right; with width 100 and x of -200 they start
            // at -200, -100, 0 and so on up to 3100.
            for (int i = 0; i < 33.8f; i++) {
                rngB.scrollTo(scratchA.x + width * i, scratchA.y);
            }
        }
    }

    public static void release() {
        rngA.dispose();
        rngB.dispose();
        rngA = null;
        rngB = null;
    }

    public static void reset() {
    }
}
