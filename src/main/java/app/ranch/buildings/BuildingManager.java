/*
 * Keeps the static list of ranch lots, one per animal record in the cache. It updates them, keeps
 * them ordered by sprite y, draws them in that order and answers hit tests. init or loadAll must
 * create the list before the other methods run, and clear drops it. Because drawing follows list
 * order and findAt searches from the end, a tap goes to the lot drawn last among those it hits.
 */
package app.ranch.buildings;

import app.core.game.GameContext;
import app.core.game.RanchLot;
import app.core.state.ServerConfig;
import app.game.soap.Animal;
import app.game.soap.RanchCache;
import app.game.soap.SlotRecord;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import ItemList.ObjectList;

public final class BuildingManager {
   private static boolean initialized = false;
   private static ObjectList buildings;
   /**
    * Half the side of the square hit box; after the tutorial the one-time halving in init makes it
    * 12 by integer division.
    */
   private static int hitRadius = 25;
   private static int sortInterval = 3;
   private static int tickCounter;

   public static RanchLot findByIndexAndLevel(int lotId, int type) {
      int count = buildings.getSize();
      RanchLot lot = null;

      for(int i = 0; i < count; ++i) {
         lot = (RanchLot)buildings.get(i);
         if (lot != null && lot.getLotId() == lotId && lot.getType() == type) {
            return lot;
         }
      }

      lot = null;
      return lot;
   }

   public static RanchLot findAt(Vector2i point) {
      int count = buildings.getSize();
      Rect2 area = new Rect2(point.x - hitRadius, point.y - hitRadius, point.x + hitRadius, point.y + hitRadius);

      // Searching backward returns the lot drawn last, which is on top, among those the 50x50 box
      // hits.
      for(int i = count - 1; i >= 0; --i) {
         RanchLot lot = (RanchLot)buildings.get(i);
         if (lot != null && lot.hitTest(area)) {
            return lot;
         }
      }

      return null;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         if (ServerConfig.tutorialDone) {
            hitRadius /= 2;
         }
      }

      // Every call replaces the list and restarts the sort counter, although the radius scaling
      // happens only once.
      buildings = new ObjectList();
      tickCounter = 0;
   }

   public static void add(SlotRecord record) {
      buildings.add(new RanchLot(record));
   }

   public static void updateAll(int delta) {
      for(int i = 0; i < buildings.getSize(); ++i) {
         RanchLot lot = (RanchLot)buildings.get(i);
         if (lot != null) {
            lot.update(delta);
         }
      }

      ObjectList list = buildings;
      // Every sortInterval ticks, bubble-sort the buildings by sprite y
      if (++tickCounter >= sortInterval) {
         tickCounter = 0;
         int end = list.getSize();

         int lastSwap;
         RanchLot current;
         do {
            lastSwap = 0;

            // Strict < leaves lots with equal y in their order. Example: y values [30,10,20] swap
            // twice into [10,20,30] with lastSwap 2. The next pass finds no swap and stops.
            for(int i = 1; i < end; ++i) {
               RanchLot previous = (RanchLot)list.get(i - 1);
               current = (RanchLot)list.get(i);
               boolean outOfOrder = current.getSpritePosition().y < previous.getSpritePosition().y;
               if (outOfOrder) {
                  list.set(i - 1, current);
                  list.set(i, previous);
                  lastSwap = i;
               }
            }

            // Entries at or beyond the last swap are already in order, so each later pass is
            // shorter.
            end = lastSwap;
         } while(lastSwap > 0);
      }

   }

   public static void touchAll(int parity, Vector2i camera) {
      int count = buildings.getSize();

      for(int i = 0; i < count; ++i) {
         RanchLot lot = (RanchLot)buildings.get(i);
         if (lot != null) {
            lot.render(parity, camera);
         }
      }

   }

   public static void clear() {
      buildings = null;
   }

   public static void remove(int lotId) {
      int index = 0;
      RanchCache cache = GameContext.getCache();
      SlotRecord[] records = cache.animals;
      ObjectList kept = new ObjectList(records.length - 1);

      // The cache keeps only records whose attractionNr differs from lotId; the array is then
      // rebuilt at the new size.
      for(int i = 0; i < records.length; ++i) {
         if (records[i].attractionNr != lotId) {
            kept.add(records[i]);
         }
      }

      cache.animals = new SlotRecord[kept.getSize()];

      for(int i = 0; i < cache.animals.length; ++i) {
         cache.animals[i] = (SlotRecord)kept.get(i);
      }

      while(index < buildings.getSize()) {
         RanchLot lot = (RanchLot)buildings.get(index);
         if (lot != null && lot.getLotId() == lotId) {
            buildings.removeAt(index);
            // Stepping back makes the loop recheck the element that shifted into this slot. This
            // way every lot with the id is removed, including neighbours such as [5,5,7], which
            // leave [7].
            --index;
         }

         ++index;
      }

   }

   public static void loadAll() {
      // Rebuilds the list from the cache without resetting tickCounter or the hit radius.
      buildings = new ObjectList(GameContext.cache.animals.length);

      for(int i = 0; i < GameContext.cache.animals.length; ++i) {
         buildings.add(new RanchLot(GameContext.cache.animals[i]));
      }

   }

   public static void completeBuilding(int lotId) {
      Animal animal = GameContext.findAnimal(lotId);
      int count = buildings.getSize();

      for(int i = 0; i < count; ++i) {
         RanchLot lot = (RanchLot)buildings.get(i);
         // Only the first lot that matches both the lot id and the animal's id is finished.
         if (lot != null && lot.getLotId() == lotId && lot.getType() == animal.id) {
            lot.finishConstruction();
            break;
         }
      }

   }
}
