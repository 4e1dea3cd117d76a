/*
 * Tracks six rectangular touch zones, each with a small state, and answers queries about them by
 * zone id. init installs the zone ids and bounds and chooses a TouchInput layout. The update
 * methods scale the raw coordinates to world pixels with EvtaNex.mulFixed and the world size, then
 * change zone states: updateZones sets 1 on a hit, updateTouch turns 1 or 3 into 2 on a hit and
 * sets misses to 0, and updateZonesFromTouch only sets misses to 0. isOn reads state 1, isPressed
 * reads 2, and isActive reads 1 or 3.
 */
package app.game.play;

import app.input.TouchInput;
import app.util.EvtaNex;

public final class Hotspots {
   /**
    * Flat TouchInput layouts. init passes entry 1 when Progress.mode is 1 and entry 2 otherwise.
    */
   public static int[][] presets = new int[][]{{2, 0, 0, 0, 0, 0, 0}, {2, 0, 0, 32767, 65535, 1, 0, 2, 0, 0, 65535, 65535, 3, 0}, {0, 0, 14563, 10240, 18204, 128, 0, 0, 0, 32767, 10240, 18204, 8, 0, 0, 55295, 14563, 10240, 18204, 256, 0, 0, 55295, 32767, 10240, 18204, 16, 0, 2, 0, 0, 65535, 65535, 3, 0}};
   public static int touchX = -1;
   public static int touchY = -1;
   public static int cursorX = -1;
   public static int cursorY = -1;
   public static boolean flipped;
   private static int zoneCount;
   private static int[] zoneIds;
   /**
    * Four ints per zone, the inclusive x1, y1, x2, y2, kept in step with zoneIds.
    */
   private static int[] zoneBounds;
   private static int[] zoneState;
   private static boolean enabled;

   /**
    * Scans from the end, so when ids are duplicated the highest index wins. Returns -1 when the id
    * is absent, which every query method treats as false.
    */
   private static int indexOf(int zoneId) {
      int index = zoneCount;

      do {
         if(--index < 0) {
            return -1;
         }
      } while(zoneIds[index] != zoneId);

      return index;
   }

   public static void clear() {
      setCursor(-1, -1);
      setTouch(-1, -1);
   }

   public static void updateTouch(int rx, int ry) {
      int px = EvtaNex.mulFixed(rx, GameConstants.worldWidthFixed) >> 16;
      int py = EvtaNex.mulFixed(ry, GameConstants.worldHeightFixed) >> 16;
      int idx = 0;

      for(int i = 0; i < zoneCount; ++i) {
         boolean hit = contains(px, py, zoneBounds[0 + idx], zoneBounds[1 + idx], zoneBounds[2 + idx], zoneBounds[3 + idx]);
         if(hit) {
            int state = zoneState[i];
            // A zone that is on becomes pressed (2) while the point stays inside it, and any zone
            // the point is outside returns to 0.
            if(state == 1 || state == 3) {
               zoneState[i] = 2;
            }
         } else {
            zoneState[i] = 0;
         }

         idx += 4;
      }

   }

   public static void updateZones(int id, int rx, int ry) {
      // Skipped only when id is 3, rx is below 32768 and zones are enabled. Otherwise every zone
      // under the point becomes 1.
      if(rx >= 32768 || id != 3 || !enabled) {
         int px = EvtaNex.mulFixed(rx, GameConstants.worldWidthFixed) >> 16;
         int py = EvtaNex.mulFixed(ry, GameConstants.worldHeightFixed) >> 16;
         int idx = 0;

         for(int i = 0; i < zoneCount; ++i) {
            if(contains(px, py, zoneBounds[0 + idx], zoneBounds[1 + idx], zoneBounds[2 + idx], zoneBounds[3 + idx])) {
               zoneState[i] = 1;
            }

            idx += 4;
         }

      }
   }

   /**
    * zoneCount is fixed at 6, so ids needs at least 6 entries and bounds at least 24. Both arrays
    * are kept by reference, and every state starts at 0.
    */
   public static void init(int preset, int[] bounds, int[] ids, boolean sticky) {
      zoneCount = 6;
      zoneIds = ids;
      zoneBounds = bounds;
      zoneState = new int[6];
      enabled = true;

      for(int i = 0; i < zoneCount; ++i) {
         zoneState[i] = 0;
      }

      flipped = false;
      TouchInput.layoutId = -1;
      if(Progress.mode == 1) {
         TouchInput.setLayout(1, presets[1]);
      } else {
         TouchInput.setLayout(2, presets[2]);
      }

      Player.resetState();
   }

   public static boolean isActive(int zoneId) {
      int idx = indexOf(zoneId);
      if(idx >= 0) {
         int state = zoneState[idx];
         if(state == 1 || state == 3) {
            return true;
         }
      }

      return false;
   }

   private static boolean contains(int px, int py, int x1, int y1, int x2, int y2) {
      return px >= x1 && px <= x2?py >= y1 && py <= y2:false;
   }

   /**
    * Sets the cursor and the touch point together. clear passes -1 to both to mean no position.
    */
   public static void setCursor(int rx, int ry) {
      touchX = cursorX = rx;
      touchY = cursorY = ry;
   }

   /**
    * Same guard as updateZones. Unlike updateTouch, hits keep their state and only the zones the
    * point has left drop to 0.
    */
   public static void updateZonesFromTouch(int id, int rx, int ry) {
      if(rx >= 32768 || id != 3 || !enabled) {
         int px = EvtaNex.mulFixed(rx, GameConstants.worldWidthFixed) >> 16;
         int py = EvtaNex.mulFixed(ry, GameConstants.worldHeightFixed) >> 16;
         int idx = 0;

         for(int i = 0; i < zoneCount; ++i) {
            boolean hit = contains(px, py, zoneBounds[0 + idx], zoneBounds[1 + idx], zoneBounds[2 + idx], zoneBounds[3 + idx]);
            if(!hit) {
               zoneState[i] = 0;
            }

            idx += 4;
         }

      }
   }

   public static boolean isOn(int zoneId) {
      int idx = indexOf(zoneId);
      return idx < 0?false:zoneState[idx] == 1;
   }

   public static void setTouch(int rx, int ry) {
      touchX = rx;
      touchY = ry;
   }

   public static boolean isPressed(int zoneId) {
      int idx = indexOf(zoneId);
      return idx < 0?false:zoneState[idx] == 2;
   }
}
