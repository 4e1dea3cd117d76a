/*
 * Builds two tile layers for a level from two sets of parallel tables, publishes the first layer's
 * pixel size, and scrolls either layer against a view offset. load must run before either shift
 * method, which both use the layers it creates.
 */
package app.game.stage4;

import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.tiles.TileLayer;

public final class ToneBank {
  public static int currentFrequency;
  public static int currentLevel;
  private static TileLayer primaryTone;
  private static TileLayer secondaryTone;
  
  public static short[] offsetsA;
  static {
    // Every table holds 18 entries and is indexed by the same level, so load accepts only levels 0
    // to 17.
    offsetsA = (new short[] { -7736, -3607, -15990, -11861, -24244,
        -20115, -32498, -28369, 24768, 28897, -10504, -14631, -2374,
        -6501, -27012, -31139, -18882, -23009 });
  }

  private static int[] freqsA = { 2147, 2173, 2202, 2231, 2258, 2285,
      2314, 2347, 2374, 2406, 2435, 2464, 2495, 2525, 2549, 2576, 2608,
      2638 };

  private static int[] durationsA = { 19, 19, 19, 19, 19, 19, 19, 19,
      19, 19, 19, 19, 19, 19, 19, 19, 19, 19 };

  public static short[] offsetsB;

  static {
    offsetsB = (new short[] { 8206, 12335, 76, 4205, 24714, 28843,
        -2593, 20713, -24314, -20185, 5950, 1823, 27843, 10077, 22458,
        18331, 30712, 26585 });
  }

  private static int[] freqsB = { 2166, 2192, 2221, 2250, 2277, 2304,
      2333, 2366, 2393, 2425, 2454, 2483, 2514, 2544, 2568, 2595, 2627,
      2657 };

  private static int[] durationsB = { 7, 10, 10, 8, 8, 10, 14, 8, 13,
      10, 10, 12, 11, 5, 8, 13, 11, 11 };

  /**
   * The null checks let this run before load or twice in a row. In that case it only resets the
   * fields.
   */
  public static void release() {
    if (primaryTone != null) {
      primaryTone.dispose();
    }

    if (secondaryTone != null) {
      secondaryTone.dispose();
    }
    secondaryTone = null;
    primaryTone = null;
  }

  /**
   * currentFrequency and currentLevel are filled with the primary layer's pixel width and height,
   * not with any table value.
   */
  public static void load(int level) {
    primaryTone = new TileLayer(offsetsA[level], freqsA[level],
        durationsA[level]);
    secondaryTone = new TileLayer(offsetsB[level], freqsB[level],
        durationsB[level]);
    currentFrequency = primaryTone.getPixelWidth();
    currentLevel = primaryTone.getPixelHeight();
  }

  public static void clear() {
  }

  /**
   * The offset is negated, so the layer moves opposite to the view. The viewport reset comes
   * before the scroll.
   */
  public static void shiftPrimary(Vector2i offset) {
    TextRenderer.resetViewport(-1);
    primaryTone.scrollTo(-offset.x, -offset.y);
  }

  public static void shiftSecondary(Vector2i offset) {
    TextRenderer.resetViewport(-1);
    secondaryTone.scrollTo(-offset.x, -offset.y);
  }
}
