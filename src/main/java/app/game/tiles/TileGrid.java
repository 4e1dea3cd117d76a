/*
 * Lays out a 6 by 6 grid of tile sprites with row and column labels, and tracks which tiles are
 * taken. findTileAt maps a point to a free tile index, setActive marks a tile and freezes its
 * frame, scroll moves only taken tiles, and render draws the backdrop, tiles and labels. init must
 * run before the other calls, and again after clear.
 */
package app.game.tiles;

import app.core.state.ServerConfig;
import game.fog.FogGrid;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.media.Sprite;

public final class TileGrid {
   private static Sprite[] tiles;
   private static String[] topLabels;
   private static boolean[] active;
   private static int scrollOffset;
   private static String[] bottomLabels;
   private static int moveCount;
   public static int gridSize = 6;
   private static int originX = 554;
   private static int originY = 256;
   private static int gap = 4;
   private static int stateOff = 0;
   private static int stateOn = 1;
   private static short[] spriteIds = new short[]{(short)13264, (short)13265};
   private static boolean initialized = false;

   /**
    * Returns the first tile that contains the point. It returns -1 when no tile does or when that
    * tile is already active.
    */
   public static int findTileAt(Vector2i point) {
      Sprite[] grid;
      int count = (grid = tiles).length;

      for(int i = 0; i < count; ++i) {
         if (grid[i].containsPoint(point)) {
            return active[i] ? -1 : i;
         }
      }

      return -1;
   }

   public static void init() {
      // The halving happens once per run. With tutorialDone set, originX 554 becomes 277, originY
      // becomes 128 and gap becomes 2, and later init calls keep those values.
      if (!initialized) {
         initialized = true;
         if (ServerConfig.tutorialDone) {
            originX /= 2;
            originY /= 2;
            gap /= 2;
         }
      }

      scrollOffset = 0;
      moveCount = 0;
      tiles = new Sprite[gridSize * gridSize];
      active = new boolean[tiles.length];

      for(int i = 0; i < tiles.length; ++i) {
         // Cells step 58 + gap across and 57 + gap down, and +29 and +28 centre the sprite. For i
         // = 7 with the default origin, column 1 and row 1 give a corner at (616, 317) and a
         // position of (645, 345).
         int x = originX + (gap + 58) * (i % gridSize);
         int y = originY + (gap + 57) * (i / gridSize);
         (tiles[i] = new Sprite(spriteIds)).setPosition(x + 29, y + 28);
         tiles[i].setTarget(58, 57);
         tiles[i].setCurrentPosition(Effects.getFrameX(1693), Effects.getFrameY(1693));
         tiles[i].autoUpdate = false;
         active[i] = false;
      }

      topLabels = new String[gridSize];
      bottomLabels = new String[gridSize];

      for(int i = 0; i < gridSize; ++i) {
         topLabels[i] = "";
         bottomLabels[i] = "";
      }

   }

   public static void scroll(int delta) {
      scrollOffset += delta;

      for(int i = 0; i < tiles.length; ++i) {
         if (active[i]) {
            tiles[i].advance(delta);
         } else {
            tiles[i].advance(0);
         }
      }

   }

   /**
    * off picks frame stateOff (0), otherwise stateOn (1). Animation speed 0 holds that frame.
    */
   public static void setActive(int index, boolean off) {
      active[index] = true;
      if (off) {
         tiles[index].setFrame(stateOff);
      } else {
         tiles[index].setFrame(stateOn);
      }

      tiles[index].setAnimationSpeed(0);
   }

   /**
    * Top labels join those of values[0..2] that are >= 0 with spaces, so values needs at least 3
    * entries; {3, -1, 5} gives "3 5" and {-1, 2, 4} gives " 2 4". Bottom labels put each
    * non-negative value on its own line, so {1, -1, 12} gives "1\n12\n".
    */
   public static void setLabels(boolean top, int index, int[] values) {
      int i;
      if (top) {
         topLabels[index] = "";
         if (values[0] >= 0) {
            topLabels[index] = topLabels[index] + values[0];
         }

         if (values[1] >= 0) {
            topLabels[index] = topLabels[index] + " ";
            topLabels[index] = topLabels[index] + values[1];
         }

         if (values[2] >= 0) {
            topLabels[index] = topLabels[index] + " ";
            topLabels[index] = topLabels[index] + values[2];
         }
      } else {
         bottomLabels[index] = "";

         for(i = 0; i < values.length; ++i) {
            if (values[i] >= 0) {
               bottomLabels[index] = bottomLabels[index] + values[i];
               bottomLabels[index] = bottomLabels[index] + "\n";
            }
         }
      }

   }

   public static void clear() {
      for(int i = 0; i < tiles.length; ++i) {
         tiles[i] = null;
      }

   }

   public static void render() {
      FogGrid.drawAt(1694, 640, 384);
      FogGrid.drawAt(1695, 640, 384);

      int i;
      for(i = 0; i < tiles.length; ++i) {
         tiles[i].render();
      }

      int cellWidth = 58 + gap;
      int cellHeight = 57 + gap;

      for(i = 0; i < gridSize; ++i) {
         int labelWidth = TextLayout.measureText(topLabels[i], 3);
         // Top labels sit left of each row and end gap units before originX.
         FogGrid.drawText(originX - (gap + labelWidth), originY + cellHeight * i + 1, labelWidth, 56, topLabels[i], 3, 0, 99, true);
         // The height counts string length in pairs, so one-digit values give one 56-unit line
         // each, while "1\n12\n" has length 5 and yields 112.
         int labelHeight = 56 * (bottomLabels[i].length() / 2);
         int columnWidth = 33;
         FogGrid.drawText(originX + cellWidth * i + 25, originY - labelHeight + 1, columnWidth, labelHeight, bottomLabels[i], 3, 0, 99, true);
      }

   }
}
