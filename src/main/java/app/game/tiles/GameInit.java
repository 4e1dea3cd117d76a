/*
 * Zeroes the two counters, rebuilds the tile grid and then the sprites, and installs a fresh
 * Viewport interpolator.
 */
package app.game.tiles;

import app.interpolation.Interpolator;

public final class GameInit {
   public static int elapsed;
   private static int counter;

   public static void reset() {
      elapsed = 0;
      counter = 0;
      TileGrid.init();
      SpriteManager.init();
      Viewport.viewport = new Interpolator(0, 30);
   }
}
