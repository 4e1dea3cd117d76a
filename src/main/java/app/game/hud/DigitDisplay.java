/*
 * Holds two tile maps chosen by one index into parallel tables. load builds the high map and the
 * low map from the matching entries, and width and height come from the high map alone. Each draw
 * method resets the renderer target with -1, then scrolls one map opposite the view offset.
 * release frees whichever maps exist.
 */
package app.game.hud;

import app.geometry.Point;
import app.render.ScreenRenderer;
import app.tilemap.TileMap;

public final class DigitDisplay {
   public static int width;
   private static TileMap lowDigit;
   public static int height;
   private static TileMap highDigit;
   public static short[] highGlyphs = new short[]{(short)-7736, (short)-3607, (short)-15990, (short)-11861, (short)-24244, (short)-20115, (short)-32498, (short)-28369, (short)24768, (short)28897, (short)-10504, (short)-14631, (short)-2374, (short)-6501, (short)-27012, (short)-31139, (short)-18882, (short)-23009};
   /**
    * Every table has 18 entries, so index must lie in 0 to 17. Each low offset is exactly 19 past
    * the matching high offset.
    */
   private static int[] highOffsets = new int[]{2147, 2173, 2202, 2231, 2258, 2285, 2314, 2347, 2374, 2406, 2435, 2464, 2495, 2525, 2549, 2576, 2608, 2638};
   private static int[] glyphHeights = new int[]{19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19};
   public static short[] lowGlyphs = new short[]{(short)8206, (short)12335, (short)76, (short)4205, (short)24714, (short)28843, (short)-2593, (short)20713, (short)-24314, (short)-20185, (short)5950, (short)1823, (short)27843, (short)10077, (short)22458, (short)18331, (short)30712, (short)26585};
   private static int[] lowOffsets = new int[]{2166, 2192, 2221, 2250, 2277, 2304, 2333, 2366, 2393, 2425, 2454, 2483, 2514, 2544, 2568, 2595, 2627, 2657};
   private static int[] glyphSpacings = new int[]{7, 10, 10, 8, 8, 10, 14, 8, 13, 10, 10, 12, 11, 5, 8, 13, 11, 11};


   public static void release() {
      // The null checks let release run before any load, or twice in a row.
      if(highDigit != null) {
         highDigit.release();
      }

      if(lowDigit != null) {
         lowDigit.release();
      }

      lowDigit = null;
      highDigit = null;
   }

   /**
    * An index outside 0 to 17 throws on the first table read, before either map is replaced.
    */
   public static void load(int index) {
      highDigit = new TileMap(highGlyphs[index], highOffsets[index], glyphHeights[index]);
      lowDigit = new TileMap(lowGlyphs[index], lowOffsets[index], glyphSpacings[index]);
      width = highDigit.getPixelWidth();
      height = highDigit.getPixelHeight();
   }

   public static void drawHighDigit(Point view) {
      ScreenRenderer.resetTarget(-1);
      highDigit.scroll(-view.x, -view.y);
   }

   public static void reset() {}

   public static void drawLowDigit(Point view) {
      ScreenRenderer.resetTarget(-1);
      lowDigit.scroll(-view.x, -view.y);
   }
}
