/*
 * Drives two TileMap strips built from the public factor, span and offset fields, and on each
 * render pass scrolls the second strip to repeated positions that follow the camera. init must run
 * first: it creates the maps and derives the public timing values from their pixel sizes. release
 * frees both maps and nulls them.
 */
package app.scene.overlay;

import app.geometry2.Point2D;
import app.tilemap2.TileMap;

public final class WeatherLayer {

    private static TileMap rngX;
    private static Point2D offsetA;

    private static TileMap rngY;
    private static Point2D offsetB;

    public static int cycleLength;

    private static int phase;

    public static int stepCount;
    public static int offsetSeed;

    public static short xFactor = 0x78EB;
    public static short yFactor = -0x5BD5;

    public static int xSpanInit = 0x1820;
    public static int ySpanInit = 0x177B;
    public static int xOffsetInit = 0x1A;
    public static int yOffsetInit = 0xA5;

    public static void init() {
        rngX = new TileMap(xFactor, xSpanInit, xOffsetInit);
        rngY = new TileMap(yFactor, ySpanInit, yOffsetInit);
        offsetA = new Point2D();
        offsetB = new Point2D();
        cycleLength = rngX.pixelHeight();
        phase = rngY.pixelHeight();
        // The product is truncated, so a strip 10 pixels wide gives 338.
        stepCount = (int) (rngY.pixelWidth() * 33.8F);
        offsetSeed = rngY.pixelHeight();
    }

    public static void updateAt(int layer, Point2D camPos) {
        // The camera position is negated so the strip moves opposite to the camera.
        int nx = -camPos.x;
        int ny = -camPos.y;
        offsetA.set(nx, ny);
        offsetB.set(nx, ny);
        int blockWidth = rngY.pixelWidth();
        int i;
        // only the first layer repeats the strip across the width
        if (layer == 0) {
            // The float bound lets i run from 0 through 33, giving 34 positions, each one block
            // width further right than the last.
            for (i = 0; i < 33.8F; i++) {
                int x = offsetA.x + blockWidth * i;
                int y = offsetA.y;
                rngY.scrollTo(x, y);
            }
        }
    }

    public static void release() {
        rngX.release();
        rngY.release();
        rngX = null;
        rngY = null;
    }

    public static void noop() {
    }
}
