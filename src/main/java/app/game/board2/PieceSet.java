/*
 * Owns the pieces of one level and moves them through three board phases. In phase 0 they drift to
 * random central points, in phase 1 each goes to its grid slot with a diagonal stagger and a turn,
 * and in phase 2 the background is tiled and every piece is held in its slot, with matching ones
 * highlighted. order maps a slot index to the piece shown there; setOrder stores the caller's
 * array itself, so later changes by the caller are seen here. initLevel must run before tick,
 * drawAll or arrange.
 */
package app.game.board2;

import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.Screen;
import app.render.tiles.TileCache;

public final class PieceSet {
   private static Piece[] pieces;
   private static int[] order;
   private static int pieceCount;
   private static int cellHeight;
   private static int spriteId;
   private static int phase;
   private static long phaseEnd;
   private static long elapsed;
   private static int activeTracks;
   private static SpriteTrack[] tracks;
   private static int[] pieceCounts = new int[]{12, 16, 24};
   private static int[] columnCounts = new int[]{4, 3, 2};
   private static int[] cellWidths;
   private static int[] spriteBaseIds;
   public static int offsetX;
   public static int offsetY;
   public static int areaWidth;
   public static int areaHeight;
   private static boolean scaled;

   static {
      // The column count per mode doubles as the segment count per piece. Multiplied by 32 it
      // gives the row height: 128, 96 or 64.
      cellWidths = new int[]{columnCounts[0] * 32, columnCounts[1] * 32, columnCounts[2] * 32};
      spriteBaseIds = new int[]{533, 535, 534};
      offsetX = 514;
      offsetY = 168;
      areaWidth = 512;
      areaHeight = 384;
      scaled = false;
   }

   /**
    * Treats slots as a four-wide grid, and the modulo checks stop left and right neighbors from
    * wrapping across rows, so the result is 0 to 4. For example, slot 4 has no left neighbor,
    * while slot 5 checks slots 4, 1, 9 and 6.
    */
   public static int countAdjacentActive(int index) {
      int count = 0;
      if (index % 4 != 0 && index - 1 >= 0 && pieces[order[index - 1]].isHighlighted()) {
         ++count;
      }

      if (index - 4 >= 0 && pieces[order[index - 4]].isHighlighted()) {
         ++count;
      }

      if (index + 4 < pieceCount && pieces[order[index + 4]].isHighlighted()) {
         ++count;
      }

      if (index % 4 != 3 && index + 1 < pieceCount && pieces[order[index + 1]].isHighlighted()) {
         ++count;
      }

      return count;
   }

   public static void updateAll() {
      for(int i = 0; i < pieces.length; ++i) {
         Piece.prepare();
      }

   }

   public static void initLevel(int baseSprite) {
      phase = 0;
      // The layout fields are halved in place, so the scaled flag keeps this from happening again
      // on later levels.
      if (!scaled) {
         scaled = true;
         if (ServiceConfig.paused) {
            offsetX /= 2;
            offsetY /= 2;
            areaWidth /= 2;
            areaHeight /= 2;
         }
      }

      elapsed = 0L;
      pieceCount = pieceCounts[ServiceConfig.mode];
      cellHeight = cellWidths[ServiceConfig.mode];
      spriteId = spriteBaseIds[ServiceConfig.mode];
      pieces = new Piece[pieceCount];
      order = new int[pieceCount];
      tracks = new SpriteTrack[2];
      activeTracks = 0;

      for(int i = 0; i < pieces.length; ++i) {
         int col = i % 4;
         // Sprite ids step by 1 across a row of four and by 4 per segment, and each row of pieces
         // uses 4 times the segment count of ids. In mode 0, piece 5 gets base+17, +21, +25 and
         // +29, and a level's whole block spans 48 ids.
         int row = (i / 4 * 4 * columnCounts[ServiceConfig.mode] + baseSprite + col);
         int x = MersenneTwister.nextIntInRange(0, areaWidth);
         int y = MersenneTwister.nextIntInRange(0, areaHeight);
         pieces[i] = new Piece();
         // The delay grows along diagonals: piece 5 (column 1, row 1) waits (1 + 1) * 5 = 10
         // ticks.
         int delay = (i % 4 + i / 4) * 5;
         if (ServiceConfig.mode == 2) {
            pieces[i].configure(delay, x + offsetX, y + offsetY, row, row + 4, -1, -1);
         } else if (ServiceConfig.mode == 1) {
            pieces[i].configure(delay, x + offsetX, y + offsetY, row, row + 4, row + 8, -1);
         } else {
            pieces[i].configure(delay, x + offsetX, y + offsetY, row, row + 4, row + 8, row + 12);
         }
      }

   }

   public static void setPieceLifted(int index, boolean lifted) {
      pieces[order[index]].setLifted(lifted);
   }

   public static void setOrder(int[] newOrder) {
      order = newOrder;
   }

   public static boolean isInPlace(int index) {
      return order[index] == index;
   }

   public static void drawAll() {
      Screen.setColorRgb(14864725);
      Screen.clear();
      if (phase == 2) {
         int y = 0;
         int x = 0;

         // Fills the area row by row with the tile sprite, which needs a positive tile width and
         // height for the loop to finish.
         while (y < areaHeight) {
            TileCache.drawAt(spriteId, offsetX + x, offsetY + y);
            x += Effects.tileWidth(spriteId);
            if (x >= areaWidth) {
               y += Effects.tileHeight(spriteId);
               x = 0;
            }
         }
      }

      // Still pieces are drawn first and moving or lifted ones second, so the latter appear on
      // top.
      for(int j = 0; j < pieces.length; ++j) {
         if (!pieces[j].isMoving()) {
            pieces[j].draw();
         }
      }

      for(int k = 0; k < pieces.length; ++k) {
         if (pieces[k].isMoving()) {
            pieces[k].draw();
         }
      }

   }

   public static void tick(int dt) {
      elapsed += dt;

      for(int i = 0; i < tracks.length; ++i) {
         if (tracks[i] != null) {
            SpriteTrack track = tracks[i];
            track.mover.advance();
            track.tween.advance();
         }
      }

      // Drops finished tracks from the top down and stops at the first one still moving, so
      // activeTracks always counts a prefix of the array.
      for(int j = activeTracks; j > 0 && !tracks[j - 1].mover.isMoving(); --j) {
         tracks[j - 1] = null;
         --activeTracks;
      }

      for(int p = 0; p < pieces.length; ++p) {
         pieces[p].update(dt);
         int index;
         switch(phase) {
            case 0:
               if (MersenneTwister.nextIntInRange(0, 10) == 0) {
                  int j = MersenneTwister.nextIntInRange(areaWidth / 4, areaWidth * 3 / 4);
                  int k = MersenneTwister.nextIntInRange(areaHeight / 4, areaHeight * 3 / 4) - cellHeight / 2;
                  pieces[p].moveTo(j + offsetX, k + offsetY);
               }
               break;
            case 1:
               // This check runs once per piece, so the switch to phase 2 can happen partway
               // through the loop, and later pieces then take the phase 2 branch in the same tick.
               if (elapsed > phaseEnd) {
                  phase = 2;
               }
               break;
            case 2:
               for(index = 0; index < order.length; ++index) {
                  int q = order[index];
                  // With areaWidth 512 the columns sit 128 apart, so in mode 0 slot 5 goes to the
                  // offset plus (128, 128).
                  int x = areaWidth / 4 * (index % 4);
                  int y = cellHeight * (index / 4);
                  pieces[q].moveTo(x + offsetX, y + offsetY);
                  pieces[q].setHighlighted(order[index] == index);
               }
         }
      }

   }

   public static void arrange() {
      phase = 1;
      phaseEnd = elapsed + 2500L;

      for(int i = 0; i < pieces.length; ++i) {
         int index = order[i];
         int x = areaWidth / 4 * (i % 4);
         int y = cellHeight * (i / 4);
         int delay = (i % 4 + i / 4) * 5;
         pieces[index].startWithDelay(x + offsetX, y + offsetY, delay);
      }

   }
}
