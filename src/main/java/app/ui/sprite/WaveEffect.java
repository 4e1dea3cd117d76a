/*
 * Builds a pair of TileMaps from one column of six parallel 18-entry tables: load(index) reads
 * that column from the three primary tables and the three secondary tables, then records the
 * primary map's pixel size in spanA and spanB. The two position methods reset the screen and
 * scroll one map by the negated view point, so they need load first. release frees whichever maps
 * exist and clears both references.
 */
package app.ui.sprite;

import app.tilemap2.TileMap;
import app.font.Screen;
import app.geometry2.Point2D;

public final class WaveEffect {
    private static TileMap secondaryEffect;
    private static int[] frequencies;
    private static int[] durations;
    public static short[] offsetsY;
    public static short[] offsetsX;
    private static int[] frequenciesAlt;
    public static int spanA;
    private static TileMap primaryEffect;
    private static int[] steps;
    public static int spanB;

    static {
        WaveEffect.offsetsX = new short[] { -7736, -3607, -15990, -11861, -24244, -20115, -32498, -28369, 24768, 28897, -10504, -14631, -2374, -6501, -27012, -31139, -18882, -23009 };
        WaveEffect.frequencies = new int[] { 2147, 2173, 2202, 2231, 2258, 2285, 2314, 2347, 2374, 2406, 2435, 2464, 2495, 2525, 2549, 2576, 2608, 2638 };
        WaveEffect.durations = new int[] { 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19 };
        WaveEffect.offsetsY = new short[] { 8206, 12335, 76, 4205, 24714, 28843, -2593, 20713, -24314, -20185, 5950, 1823, 27843, 10077, 22458, 18331, 30712, 26585 };
        WaveEffect.frequenciesAlt = new int[] { 2166, 2192, 2221, 2250, 2277, 2304, 2333, 2366, 2393, 2425, 2454, 2483, 2514, 2544, 2568, 2595, 2627, 2657 };
        WaveEffect.steps = new int[] { 7, 10, 10, 8, 8, 10, 14, 8, 13, 10, 10, 12, 11, 5, 8, 13, 11, 11 };
    }

    public static void release() {
        // The null checks let release run before any load, or twice in a row.
        if (WaveEffect.primaryEffect != null) {
            WaveEffect.primaryEffect.release();
        }
        if (WaveEffect.secondaryEffect != null) {
            WaveEffect.secondaryEffect.release();
        }
        WaveEffect.secondaryEffect = (WaveEffect.primaryEffect = null);
    }

    public static void load(final int index) {
        // index must be 0 to 17, the length of every table.
        WaveEffect.primaryEffect = new TileMap(WaveEffect.offsetsX[index], WaveEffect.frequencies[index], WaveEffect.durations[index]);
        WaveEffect.secondaryEffect = new TileMap(WaveEffect.offsetsY[index], WaveEffect.frequenciesAlt[index], WaveEffect.steps[index]);
        // Both spans come from the primary map; the secondary map's size is not recorded.
        WaveEffect.spanA = WaveEffect.primaryEffect.pixelWidth();
        WaveEffect.spanB = WaveEffect.primaryEffect.pixelHeight();
    }

    public static void positionPrimary(final Point2D point2D) {
        // The screen is reset before each scroll, for the primary and the secondary map alike.
        Screen.resetScreen(-1);
        WaveEffect.primaryEffect.scrollTo(-point2D.x, -point2D.y);
    }

    public static void positionSecondary(final Point2D point2D) {
        Screen.resetScreen(-1);
        WaveEffect.secondaryEffect.scrollTo(-point2D.x, -point2D.y);
    }

    public static void reset() {
    }
}
