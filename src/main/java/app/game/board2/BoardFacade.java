/*
 * Routes level setup, per-tick updates and drawing to PieceSet and Scoreboard in a fixed order,
 * with pieces drawn before the scoreboard and the overlay layers.
 */
package app.game.board2;

import app.economy.FloatingTextLayer;
import app.render.tiles.TileCache;

public final class BoardFacade {
   /**
    * Each level index picks a base sprite id for PieceSet.initLevel. The bases sit 48 apart, which
    * is the size of each level's block of piece sprites.
    */
   private static int[] slotPositions = new int[]{548, 596, 644, 692, 740, 788, 836, 884, 932};
   private static int elapsedTicks;
   private static int resetCount;

   public static int getSlotCount() {
      return slotPositions.length;
   }

   public static void resetAll() {
      PieceSet.updateAll();
      Scoreboard.prepare();
   }

   public static void startLevel(int level) {
      elapsedTicks = 0;
      resetCount = 0;
      PieceSet.initLevel(slotPositions[level]);
      Scoreboard.start(level);
   }

   public static void setOrder(int[] order) {
      PieceSet.setOrder(order);
   }

   public static void drawAll() {
      PieceSet.drawAll();
      Scoreboard.drawAll();
      TileCache.flush();
      FloatingTextLayer.draw();
   }

   public static void tick(int dt) {
      elapsedTicks += dt;
      PieceSet.tick(dt);
      Scoreboard.tick(dt);
   }
}
