/*
 * Loads one tile map from fixed glyph parameters and publishes its pixel size in width and height.
 * draw scrolls the map opposite the view offset. load must run before draw and release.
 */
package app.game.hud;

import app.geometry.Point;
import app.tilemap.TileMap;

public final class CounterDisplay {
   public static int width;
   private static TileMap digit;
   public static int height;
   public static short glyphId = 30928;
   public static int glyphOffset = 1327;
   public static int glyphSpacing = 24;


   public static void load() {
      digit = new TileMap(glyphId, glyphOffset, glyphSpacing);
      width = digit.getPixelWidth();
      height = digit.getPixelHeight();
   }

   public static void draw(Point view) {
      digit.scroll(-view.x, -view.y);
   }

   public static void release() {
      digit.release();
      digit = null;
   }

   public static void reset() {}
}
