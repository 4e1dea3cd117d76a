/*
 * Starts a session by zeroing the counters, rebuilding the tile grid and the sprite pools, and
 * replacing the shared ticker.
 */
package game.tiles;

import app.anim.curve.EasedValue;

public final class SessionSetup {
   public static int score;
   private static int combo;

   public static void reset() {
      score = 0;
      combo = 0;
      TileGrid.init();
      SpritePool.init();
      Ticker.ticker = new EasedValue(0, 30);
   }
}
