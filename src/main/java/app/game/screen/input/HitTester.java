/*
 * Turns a touch into a cell index on the board area and hands it to RoundController.selectTile.
 * reset must run first: it sets the divisors, which are 0 before then.
 */
package app.game.screen.input;

import app.economy.GameState;
import app.game.round3.RoundController;
import app.render.tiles.TileCache;

public final class HitTester {
   private static int scaleX;
   private static int scaleY;
   private static boolean active;
   private static int defaultLevel;
   /**
    * Indexed by GameState.mode, so the mode must be 0 to 2; the chosen value is the row height in
    * board units.
    */
   private static int[] levelValues = new int[]{128, 96, 64};
   private static int cellWidth = 128;

   public static void reset() {
      scaleX = 51;
      scaleY = 87;
      active = false;
      defaultLevel = levelValues[GameState.mode];
   }

   public static void onEvent(int pointer) {
   }

   public static void handleTouch(int x, int y, int pointer) {
      // Only pointer 0 or below is handled.
      if (pointer <= 0) {
         int tileX = x / scaleX + TileCache.offsetX;
         int tileY = y / scaleY + TileCache.offsetY;
         tileX -= app.game.board2.PieceSet.offsetX;
         tileY -= app.game.board2.PieceSet.offsetY;
         if (tileX < app.game.board2.PieceSet.areaWidth && tileY < app.game.board2.PieceSet.areaHeight && tileX >= 0 && tileY >= 0) {
            // Four cells per row
            int tileIndex = tileX / cellWidth + tileY / defaultLevel * 4;
            RoundController.selectTile(tileIndex);
         }
      }
   }

   public static void onTick(int pointer) {
   }
}
