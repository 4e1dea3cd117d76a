/*
 * Manages two tile strips behind the world. initWeather builds them from the public id and size
 * fields and derives the particle values, updateWeather repositions them from the view origin, and
 * release disposes them.
 */
package app.ranch.buildings;

import app.geom2.Vector2i;
import app.tiles.TileStrip;

public final class WeatherLayer {
    private static TileStrip streamA;
    private static TileStrip streamB;
    private static Vector2i streamPosA;
    private static Vector2i streamPosB;
    private static int seed;
    public static short streamTileIdA = 27901;
    public static short streamTileIdB = -20419;
    public static int streamWidthA = 8707;
    public static int streamWidthB = 8648;
    public static int streamHeightA = 26;
    public static int streamHeightB = 59;
    public static int particleSeed;
    public static int particleCount;
    public static int particleSpeed;

    public static void initWeather() {
        streamA = new TileStrip(streamTileIdA, streamWidthA, streamHeightA);
        streamB = new TileStrip(streamTileIdB, streamWidthB, streamHeightB);
        streamPosA = new Vector2i();
        streamPosB = new Vector2i();
        particleSeed = streamA.getPixelHeight();
        seed = streamB.getPixelHeight();
        // Truncated to int, so a strip 10 pixels wide gives 338.
        particleCount = (int)((float)streamB.getPixelWidth() * 33.8F);
        particleSpeed = streamB.getPixelHeight();
    }

    public static void reset() {
        // Nothing to do per tick.
    }

    public static void updateWeather(int layer, Vector2i origin) {
        // Positions are the negated origin, so the strips move opposite to the view.
        int x = -origin.x;
        int y = -origin.y;
        streamPosA.setXY(x, y);
        streamPosB.setXY(x, y);
        int width = streamB.getPixelWidth();
        if(layer == 0) {
            // Runs for step 0 through 33, making 34 calls, each scrolling streamB one strip width
            // further right from the negated origin x.
            for(int step = 0; (float)step < 33.8F; ++step) {
                streamB.scrollTo(streamPosA.x + width * step, streamPosA.y);
            }
        }
    }

    public static void release() {
        streamA.dispose();
        streamB.dispose();
        streamA = null;
        streamB = null;
    }
}
