/*
 * Holds the static list of ranch attractions and computes their positions on a two-row grid. It
 * forwards per-id calls to the attraction with that id and answers point hit tests against three
 * different areas of each attraction. initLayout must run before init, because positionFor writes
 * into the tmpPoint that initLayout creates. The tutorial scaling of the layout constants happens
 * only on the first initLayout call. Each hit test uses a square of side 2*hitSlop around the
 * point and returns the first match in list order.
 */
package app.ranch.buildings;

import app.core.game.RanchAttraction;
import app.core.state.ServerConfig;
import app.game.camera2.CameraController;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import ItemList.ObjectList;

public final class BuildingRegistry {
   private static boolean enabled;
   private static int hitSlop = 25;
   private static int columnSpacing = 1200;
   private static int evenColumnX = 308;
   private static int oddColumnX = 108;
   private static int evenRowY = 150;
   private static int oddRowY = 660;
   private static ObjectList buildings;
   private static Vector2i tmpPoint;
   private static boolean scaled = false;
   private static int firstX;

   public static int getFirstX() {
      return firstX;
   }

   /**
    * Returns null when no attraction has the id; entries are read without a null check.
    */
   private static RanchAttraction findById(int id) {
      int count = buildings.getSize();
      RanchAttraction attraction = null;

      for(int i = 0; i < count; ++i) {
         attraction = (RanchAttraction)buildings.get(i);
         if (attraction.getAttractionId() == id) {
            return attraction;
         }
      }

      attraction = null;
      return attraction;
   }

   public static RanchAttraction findAt(Vector2i point) {
      int count = buildings.getSize();
      Rect2 area = new Rect2(point.x - hitSlop, point.y - hitSlop, point.x + hitSlop, point.y + hitSlop);

      RanchAttraction attraction;
      for(int i = 0; i < count; ++i) {
         attraction = (RanchAttraction)buildings.get(i);
         if (attraction != null && attraction.hitsBase(area)) {
            return attraction;
         }
      }

      attraction = null;
      return attraction;
   }

   /**
    * The flag is stored and also pushed to every attraction through setBoosted.
    */
   public static void setEnabled(boolean value) {
      enabled = value;
      int count = buildings.getSize();

      for(int i = 0; i < count; ++i) {
         RanchAttraction attraction = (RanchAttraction)buildings.get(i);
         if (attraction != null) {
            attraction.setBoosted(value);
         }
      }

   }

   public static void propagateTouch(int parity, Vector2i camera) {
      int count = buildings.getSize();

      for(int i = 0; i < count; ++i) {
         RanchAttraction attraction = (RanchAttraction)buildings.get(i);
         if (attraction != null) {
            attraction.draw(parity, camera);
         }
      }

   }

   public static void setLevel(int id, int slot) {
      RanchAttraction attraction = findById(id);
      attraction.clearSlot(slot);
   }

   public static void setPosition(int id, int slot, int value) {
      RanchAttraction attraction = findById(id);
      attraction.setSlotValue(slot, value);
   }

   public static void init(int[] ids, int[] values) {
      buildings = new ObjectList(ids.length);

      for(int i = 0; i < ids.length; ++i) {
         // Pairs ids[i] with values[i], so values must hold at least as many entries as ids.
         buildings.add(new RanchAttraction(ids[i], values[i]));
      }

      CameraController.centerVertically();
      int count = buildings.getSize();
      if (count > 0) {
         // firstX is the x of the slot after the last attraction; with three attractions,
         // positionFor(3) gives 108 + 1200 = 1308.
         firstX = positionFor(count).x;
      } else {
         firstX = 0;
      }

      CameraController.centerVertically();
   }

   // Even indices use the upper row, odd ones the lower; every two indices advance one column
   public static Vector2i positionFor(int index) {
      tmpPoint.x = index % 2 == 0 ? evenColumnX : oddColumnX;
      tmpPoint.y = index % 2 == 0 ? evenRowY : oddRowY;
      // Examples: index 0 gives (308,150), index 1 gives (108,660), index 2 gives (1508,150) and
      // index 3 gives (1308,660). After the tutorial halving, index 2 gives (154+600, 75).
      tmpPoint.x += columnSpacing * (index / 2);
      // The same shared point is returned on every call, so a later call overwrites a value a
      // caller kept.
      return tmpPoint;
   }

   public static void initLayout() {
      // The scale-down runs only once; for example hitSlop goes from 25 to 12 and columnSpacing
      // from 1200 to 600.
      if (!scaled) {
         scaled = true;
         if (ServerConfig.tutorialDone) {
            hitSlop /= 2;
            columnSpacing /= 2;
            evenColumnX /= 2;
            oddColumnX /= 2;
            evenRowY /= 2;
            oddRowY /= 2;
         }
      }

      // Empties the registry and clears enabled without calling setBoosted on any attraction.
      buildings = new ObjectList();
      tmpPoint = new Vector2i();
      enabled = false;
   }

   public static void updateAll(int delta) {
      for(int i = 0; i < buildings.getSize(); ++i) {
         RanchAttraction attraction = (RanchAttraction)buildings.get(i);
         if (attraction != null) {
            attraction.update(delta);
         }
      }

   }

   public static boolean isReady(int id) {
      RanchAttraction attraction = findById(id);
      return attraction.isActive();
   }

   public static boolean isReadyFor(int id, int slot) {
      RanchAttraction attraction = findById(id);
      return attraction.isSlotOccupied(slot);
   }

   public static void release() {
      buildings = null;
   }

   public static RanchAttraction findIntersecting(Vector2i point) {
      Rect2 area = new Rect2(point.x - hitSlop, point.y - hitSlop, point.x + hitSlop, point.y + hitSlop);
      int count = buildings.getSize();
      RanchAttraction attraction = null;

      for(int i = 0; i < count; ++i) {
         attraction = (RanchAttraction)buildings.get(i);
         // Unlike findAt and findNear, this test uses the attraction's active area.
         if (attraction != null && attraction.hitsActiveArea(area)) {
            return attraction;
         }
      }

      attraction = null;
      return attraction;
   }

   public static void collect(int id) {
      RanchAttraction attraction = findById(id);
      attraction.reset();
   }

   public static RanchAttraction findNear(Vector2i point) {
      Rect2 area = new Rect2(point.x - hitSlop, point.y - hitSlop, point.x + hitSlop, point.y + hitSlop);
      int count = buildings.getSize();
      RanchAttraction attraction = null;

      for(int i = 0; i < count; ++i) {
         attraction = (RanchAttraction)buildings.get(i);
         if (attraction != null && attraction.hitsRightArea(area)) {
            return attraction;
         }
      }

      attraction = null;
      return attraction;
   }

   public static void reset(int id) {
      RanchAttraction attraction = findById(id);
      attraction.syncState();
   }
}
