/*
 * Manages a square grid of AnimatedActor tiles, with a text label beside each row and above each
 * column. init lays out gridSize by gridSize tiles and clears occupied. findTile maps a point to a
 * free tile, activate marks a tile occupied and picks its frame set, and scroll advances only
 * occupied tiles. writeText fills the labels that draw renders after the backgrounds and tiles.
 */
package game.tiles;

import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;
import app.geometry.Point;
import app.sprite.AnimatedActor;
import app.render.TextLayout;
import app.render.TextureManager;

public final class TileGrid {
   private static AnimatedActor[] tiles;
   private static String[] leftTexts;
   private static boolean[] occupied;
   private static int scrollY;
   private static String[] rightTexts;
   private static int cursor;
   public static int gridSize = 6;
   private static int originX = 554;
   private static int originY = 256;
   private static int gap = 4;
   private static int frameIdle = 0;
   private static int frameActive = 1;
   private static short[] frames = new short[]{13264, 13265};
   private static boolean initialized = false;

   /**
    * Returns the first tile that contains the point. It returns -1 if no tile does, or if that
    * tile is occupied, and it does not search past an occupied match.
    */
   public static int findTile(Point point) {
      for (int index = 0; index < tiles.length; index++) {
         if (tiles[index].containsPoint(point)) {
            return occupied[index] ? -1 : index;
         }
      }
      return -1;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         // the layout is halved only once, on the first call
         if (ServiceConfig.pendingSync) {
            originX /= 2;
            originY /= 2;
            gap /= 2;
         }
      }

      scrollY = 0;
      cursor = 0;
      tiles = new AnimatedActor[gridSize * gridSize];
      occupied = new boolean[tiles.length];

      for (int index = 0; index < tiles.length; index++) {
         // The cell pitch is gap + 29 = 33. Index 8 is column 2, row 1, so left = 554 + 66 = 620
         // and top = 256 + 33 = 289, and the actor is placed at (634, 303).
         int left = originX + (gap + 29) * (index % gridSize);
         int top = originY + (gap + 29) * (index / gridSize);
         tiles[index] = new AnimatedActor(frames);
         tiles[index].setWorldPos(left + 14, top + 14);
         tiles[index].setTarget(29, 29);
         tiles[index].setOrigin(TextureManager.getOffsetX(1693), TextureManager.getOffsetY(1693));
         tiles[index].smoothing = false;
         occupied[index] = false;
      }

      leftTexts = new String[gridSize];
      rightTexts = new String[gridSize];

      for (int row = 0; row < gridSize; row++) {
         leftTexts[row] = "";
         rightTexts[row] = "";
      }
   }

   public static void scroll(int delta) {
      scrollY += delta;

      for (int index = 0; index < tiles.length; index++) {
         // Only occupied tiles move by delta; all other tiles are advanced by 0.
         if (occupied[index]) {
            tiles[index].advance(delta);
         } else {
            tiles[index].advance(0);
         }
      }
   }

   public static void activate(int index, boolean idle) {
      // index must be in range. Activating a tile that is already occupied just switches its frame
      // set and restarts it at frame 0.
      occupied[index] = true;
      if (idle) {
         tiles[index].switchFrameSet(frameIdle);
      } else {
         tiles[index].switchFrameSet(frameActive);
      }

      tiles[index].setFrameIndex(0);
   }

   public static void writeText(boolean left, int row, int[] values) {
      if (left) {
         leftTexts[row] = "";
         // values needs at least three entries, and negative ones are skipped. {3, -1, 7} gives "3
         // 7", while {-1, 4, 5} gives " 4 5", because a space is added before each later value.
         if (values[0] >= 0) {
            leftTexts[row] = leftTexts[row] + values[0];
         }

         if (values[1] >= 0) {
            leftTexts[row] = leftTexts[row] + " ";
            leftTexts[row] = leftTexts[row] + values[1];
         }

         if (values[2] >= 0) {
            leftTexts[row] = leftTexts[row] + " ";
            leftTexts[row] = leftTexts[row] + values[2];
         }
      } else {
         rightTexts[row] = "";

         // Each non-negative value is followed by a newline, so {2, 10} gives "2\n10\n".
         for (int valueIndex = 0; valueIndex < values.length; valueIndex++) {
            if (values[valueIndex] >= 0) {
               rightTexts[row] = rightTexts[row] + values[valueIndex];
               rightTexts[row] = rightTexts[row] + "\n";
            }
         }
      }
   }

   public static void clearTiles() {
      // Only the entries are cleared, so draw, findTile and scroll throw until init runs again.
      for (int index = 0; index < tiles.length; index++) {
         tiles[index] = null;
      }
   }

   public static void draw() {
      SpriteCache.drawSprite(1694, 320, 192);
      SpriteCache.drawSprite(1695, 320, 192);

      for (int index = 0; index < tiles.length; index++) {
         tiles[index].drawAtOrigin();
      }

      int columnStep = gap + 29;
      int rowStep = gap + 29;

      for (int row = 0; row < gridSize; row++) {
         int width = TextLayout.measureWidth(leftTexts[row], 3);
         // Each left label ends gap pixels left of originX and is drawn in a 28-pixel-tall box,
         // one row pitch below the previous label.
         SpriteCache.drawText(originX - (gap + width), originY + rowStep * row + 1, width, 28, leftTexts[row], 3, 0, 99, true);
         // The height is 28 for every two characters of the label: "2\n10\n" has 5 characters,
         // giving 2 * 28 = 56. The label is placed that far above originY, over the column with
         // the same index as the row.
         int height = rightTexts[row].length() / 2 * 28;
         SpriteCache.drawText(originX + columnStep * row + 12, originY - height + 1, 17, height, rightTexts[row], 3, 0, 99, true);
      }
   }
}
