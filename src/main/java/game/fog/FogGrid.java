/*
 * Keeps a camera origin and a least-recently-used cache of effect ids drawn through Effects. Most
 * draw methods cull by a wide window, load the id on first use, draw at the position minus the
 * origin, and stamp the id with the current time. update sweeps every tickInterval + 1 calls,
 * unloading stale ids outside the ranges added by addRange, then advances the clock. reset must
 * run before any draw or markVisible, since it allocates the loaded table and clears every stamp.
 */
package game.fog;

import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.geom2.Vector2i;

public final class FogGrid
{
   /**
    * Camera origin in world pixels; reset sets it to 160, 114.
    */
   public static int originX;
   // Id ranges that are never unloaded
   private static Vector2i[] blockedRanges;
   /**
    * Sized 65536 by reset, while lastSeen has 9439 entries, so ids passed to the draw and mark
    * methods must stay below 9439.
    */
   private static boolean[] loaded;
   public static int originY;
   private static short tick;
   // Time at which each id was last used, -1 when unloaded
   private static short[] lastSeen = new short[9439];
   private static short currentTime = 0;
   /**
    * The values 200 and 20 hold until a reset in offline mode switches them to 20 and 5; nothing
    * in this class switches them back.
    */
   private static short staleAge = 200;
   private static short tickInterval = 20;
   private static short defaultStaleAge = 20;
   private static short defaultTickInterval = 5;

   public static int drawText(int x, int y, int w, int h, String text, int size, int extra, int maxLines, boolean wrap)
   {
      // Returns 0 when culled, otherwise whatever TextRenderer.wrapText returns.
      return !isOnScreen(x, y) ? 0 : TextRenderer.wrapText(x - originX, y - originY, w, h, text, size, 0, maxLines, wrap);
   }

   public static void reset()
   {
      originX = 160;
      originY = 114;
      if (ServerConfig.offlineMode) {
         staleAge = defaultStaleAge;
         tickInterval = defaultTickInterval;
      }

      for (int i = 0; i < lastSeen.length; i++) {
         lastSeen[i] = -1;
      }

      currentTime = 0;
      tick = 0;
      loaded = new boolean[65536];
   }

   public static void touch(int id)
   {
      // Only refreshes the stamp; it neither loads the id nor checks loaded.
      lastSeen[id] = currentTime;
   }

   public static void drawScaled(int id, float x, float y, boolean flip, float u, float w, float h, float scale)
   {
      // Besides the window test, a zero or negative size skips the draw and leaves the stamp
      // unchanged.
      if (isOnScreen((int)x, (int)y) && w > 0 && h > 0 && scale > 0) {
         markLoaded(id);
         Effects.drawScaled(id, x - originX, y - originY, flip, u, w, h, scale);
         lastSeen[id] = currentTime;
      }
   }

   /**
    * Ranges are half-open: addRange(100, 5) covers ids 100 to 104. Each call appends a new entry,
    * even for duplicates.
    */
   public static void addRange(int start, int length)
   {
      if (blockedRanges == null) {
         blockedRanges = new Vector2i[1];
         blockedRanges[0] = new Vector2i(start, start + length);
      } else {
         Vector2i[] ranges = new Vector2i[blockedRanges.length + 1];

         for (int i = 0; i < blockedRanges.length; i++) {
            ranges[i] = blockedRanges[i];
         }

         ranges[blockedRanges.length] = new Vector2i(start, start + length);
         blockedRanges = ranges;
      }
   }

   public static void drawAt(int id, int x, int y)
   {
      if (isOnScreen(x, y)) {
         markLoaded(id);
         Effects.placeAt(id, x - originX, y - originY);
         lastSeen[id] = currentTime;
      }
   }

   public static void drawAtFixedX(int id, int x, int y, boolean flip, int param)
   {
      if (isOnScreen(x, y)) {
         markLoaded(id);
         Effects.placeAtFixedX(id, x - originX, y - originY, true, 0);
         lastSeen[id] = currentTime;
      }
   }

   public static void drawWithSize(int id, int x, int y, boolean flip, int param, int size)
   {
      if (isOnScreen(x, y) && size > 0) {
         markLoaded(id);
         Effects.placeWithSize(id, x - originX, y - originY, false, param, size);
         lastSeen[id] = currentTime;
      }
   }

   public static void drawWithSizeEffect(int id, int x, int y, boolean flip, int param, int w, int h)
   {
      if (isOnScreen(x, y) && w > 0) {
         markLoaded(id);
         Effects.placeWithSizeEffect(id, x - originX, y - originY, flip, param, w, h);
         lastSeen[id] = currentTime;
      }
   }

   public static void drawWithTwoSizes(int id, int x, int y, boolean flip, int param, int w, int h, int k)
   {
      if (isOnScreen(x, y) && w > 0 && h > 0 && k > 0) {
         markLoaded(id);
         Effects.placeWithTwoSizes(id, x - originX, y - originY, false, 0, w, h, k);
         lastSeen[id] = currentTime;
      }
   }

   public static void drawScaledAt(int id, int x, int y, int scale)
   {
      if (isOnScreen(x, y) && scale > 0) {
         markLoaded(id);
         Effects.placeScaled(id, x - originX, y - originY, scale);
         lastSeen[id] = currentTime;
      }
   }

   private static boolean isInRange(int value)
   {
      boolean found = false;

      if (blockedRanges != null) {
         int i = 0;

         do {
            // Ranges are checked in the order they were added, and the first match returns.
            if (value >= blockedRanges[i].x && value < blockedRanges[i].y) {
               return true;
            }
         } while (++i < blockedRanges.length);
      }

      return found;
   }

   private static boolean isOnScreen(int x, int y)
   {
      // Allows one screen of margin around a 960 by 540 view: x from -959 to 1919 and y from -539
      // to 1079.
      return x > -960 && x < 1920 && y > -540 && y < 1080;
   }

   public static void update()
   {
      if (++tick > tickInterval) {
         tick = 0;
         int i = 0;

         // Iterate through all ids
         for (; i < lastSeen.length; i++) {
            short seen = lastSeen[i];

            // Unloaded entries hold -1 and are passed over.
            if (seen > 0) {
               // For example, currentTime 5 and seen 32760 give 5 - 32760 = -32755, and adding
               // 32768 makes the age 13.
               int age = currentTime - seen;

               // The short counter wrapped around
               if (age < 0) {
                  age += 32768;
               }

               // Unload ids unused for too long, unless they are in a blocked range
               if (age > staleAge && !isInRange(i)) {
                  Effects.unload(i);
                  lastSeen[i] = -1;
                  loaded[i] = false;
               }
            }
         }

         // A short increments from 32767 to -32768; resetting it to 0 keeps stamps non-negative.
         if (++currentTime < 0) {
            currentTime = 0;
         }
      }
   }

   public static void markVisible(int id)
   {
      // Unlike markLoaded, this loads ids even when they fall inside a blocked range.
      if (!loaded[id]) {
         Effects.load(id);
         loaded[id] = true;
      }

      lastSeen[id] = currentTime;
   }

   public static void markRange(int start, int count)
   {
      // Marks count ids starting at start; a count of zero or less does nothing.
      int end = count + start;

      for (; start < end; start++) {
         markVisible(start);
      }
   }

   public static void drawOverlay(int x, int y, int w, int h)
   {
      if (isOnScreen(x, y)) {
         TextRenderer.fillRect(x - originX, y - originY, w, h);
      }
   }

   public static void idle()
   {
   }

   private static void markLoaded(int id)
   {
      // Ids in a blocked range are never loaded here, yet callers still stamp them.
      if (!loaded[id] && !isInRange(id)) {
         Effects.load(id);
         loaded[id] = true;
      }
   }

   public static void clearScreen(int x, int y, int w, int h)
   {
      // The offset is clamped at 0 and the size to at least 960 by 540. For example, x 100 with
      // originX 160 gives a left edge of 0.
      TextRenderer.setClipRect(Math.max(x - originX, 0), Math.max(y - originY, 0), Math.max(960, w), Math.max(540, h));
   }
}
