/*
 * Keeps a static list of zoo attractions loaded from parallel zone-id and level arrays, and
 * forwards lookups, hit tests, per-frame updates, visibility and drawing to them. Attraction
 * positions follow a two-row pattern computed by positionFor, and load uses the same pattern to
 * set originX just past the last attraction. init must run first, since it allocates the shared
 * point and the list. load then replaces the list, and clear drops it, so init or load is needed
 * before any further call. Methods taking a zone id find the attraction by a linear search and act
 * on it directly.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.collision.Rect2;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.view.camera.motion.CameraPosition;
import app.zoo.attraction.ZooAttraction;

/** Zoo attractions laid out in two alternating rows: lookup, hit tests, update and drawing. */
public final class BuildingManager {
    /**
     * Guards the one-time halving in init, so repeated init calls reset the list but never shrink
     * the layout again.
     */
    private static boolean initialized = false;
    private static int spacing = 600 * 2;
    /** Base positions of even and odd indices; every pair of indices moves one spacing to the right. */
    private static int evenX = 308, evenY = 150, oddX = 108, oddY = 660;
    /**
     * Half the side of the square hit area used by the find methods: 25 gives a 50 by 50 square
     * around the point, and 12 after halving.
     */
    private static int hitRadius = 25;
   private static ObjectList sprites;
   private static Point2D tmpPoint;

   private static boolean visible;

   public static int getOriginX() {
      return originX;
   }

   /**
    * Linear search by zone id that returns the first match in list order, or null when none is
    * loaded. The zone-id methods below use its result directly, so they expect that zone to be
    * present.
    */
   private static ZooAttraction findByIndex(int zoneId) {
      int count = sprites.getSize();

      for(int i = 0; i < count; ++i) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction.getZoneId() == zoneId) {
            return attraction;
         }
      }

      return null;
   }

   /**
    * Returns the first attraction in list order whose main area meets the square around the point,
    * or null when none does.
    */
   public static ZooAttraction findAt(Point2D point) {
      int count = sprites.getSize();
      Rect2 area = new Rect2(
         point.x - hitRadius,
         point.y - hitRadius,
         point.x + hitRadius,
         point.y + hitRadius
      );

      for (int i = 0; i < count; i++) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null && attraction.hitsMainArea(area)) {
            return attraction;
         }
      }

      return null;
   }

   /** Returns the shared position point for the given index; it is overwritten by the next call. */
   public static Point2D positionFor(int index) {
      tmpPoint.x = index % 2 == 0 ? evenX : oddX;
      tmpPoint.y = index % 2 == 0 ? evenY : oddY;
      // Each pair of indices shifts right by one spacing. Index 3 is odd, so x = 108 + 1200 * 1 =
      // 1308 and y = 660; index 4 gives x = 308 + 1200 * 2 = 2708 and y = 150.
      tmpPoint.x += spacing * (index / 2);
      return tmpPoint;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         // When ServiceConfig.paused is set on the first call, every layout value is halved once,
         // e.g. spacing 1200 to 600 and evenX 308 to 154. Integer division rounds down, so
         // hitRadius becomes 12.
         if (ServiceConfig.paused) {
            hitRadius /= 2;
            spacing /= 2;
            evenX /= 2;
            oddX /= 2;
            evenY /= 2;
            oddY /= 2;
         }
      }

      // Runs on every call, discarding any loaded attractions and marking the set hidden.
      sprites = new ObjectList();
      tmpPoint = new Point2D();
      visible = false;
   }

   public static void updateAll(int dt) {
      for (int i = 0; i < sprites.getSize(); i++) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null) {
            attraction.updateVisuals(dt);
         }
      }

   }

   public static void setFrame(int zoneId, int slot) {
       findByIndex(zoneId).clearSlot(slot);
   }

   public static void setPosition(int zoneId, int slot, int value) {
       findByIndex(zoneId).setSlotValue(slot, value);
   }

   public static void drawAllAt(int side, Point2D view) {
       int count = sprites.getSize();
      for (int i = 0; i < count; i++) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null) {
            attraction.drawAt(side, view);
         }
      }

   }

   /**
    * Stores the flag and passes it to every non-null attraction.
    */
   public static void setVisible(boolean active) {
      visible = active;
      int count = sprites.getSize();

      for(int i = 0; i < count; ++i) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null) {
            attraction.setActive(active);
         }
      }

   }

   /**
    * zoneIds and levels are read in parallel, so levels must be at least as long as zoneIds.
    */
   public static void load(int[] zoneIds, int[] levels) {
      sprites = new ObjectList(zoneIds.length);

      for(int i = 0; i < zoneIds.length; ++i) {
         sprites.add(new ZooAttraction(zoneIds[i], levels[i]));
      }

      CameraPosition.centerOnBottom();
      int count = sprites.getSize();
      // originX is the x of the slot one past the last attraction: with three attractions,
      // positionFor(3) gives 1308 at full scale.
      if (count > 0) {
         originX = positionFor(count).x;
      } else {
         originX = 0;
      }

      CameraPosition.centerOnBottom();
   }

   public static boolean isOpen(int zoneId) {
      return findByIndex(zoneId).isRunning();
   }

   public static boolean isSlotActive(int zoneId, int slot) {
      return findByIndex(zoneId).isSlotFilled(slot);
   }

   /**
    * Uses the same square as findAt, but tests each attraction's left area.
    */
   public static ZooAttraction findOverlapping(Point2D point) {
      int count = sprites.getSize();
      Rect2 area = new Rect2(
         point.x - hitRadius,
         point.y - hitRadius,
         point.x + hitRadius,
         point.y + hitRadius
      );

      for (int i = 0; i < count; i++) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null && attraction.hitsLeftArea(area)) {
            return attraction;
         }
      }

      return null;
   }

   /**
    * After this, every method that reads the list needs init or load to run first.
    */
   public static void clear() {
      sprites = null;
   }

   public static void resetTimer(int zoneId) {
       findByIndex(zoneId).resetAttraction();
   }

    /**
     * Set only by load, and stays 0 when no attractions were loaded.
     */
    private static int originX = 0;

   /**
    * Uses the same square as findAt, but tests each attraction's right area.
    */
   public static ZooAttraction findCovering(Point2D point) {
      int count = sprites.getSize();
      Rect2 area = new Rect2(
         point.x - hitRadius, point.y - hitRadius, point.x + hitRadius, point.y + hitRadius
      );

      for(int i = 0; i < count; ++i) {
          ZooAttraction attraction = (ZooAttraction)sprites.get(i);
         if (attraction != null && attraction.hitsRightArea(area)) {
            return attraction;
         }
      }

      return null;
   }

   public static void advance(int zoneId) {
       findByIndex(zoneId).refreshOccupancy();
   }

}
