/*
 * Holds a static list of zoo lots built from the cached animal schedule records, and serves id
 * lookups, point hit tests, per-frame updates and drawing. updateAll advances every lot and, once
 * every sortInterval calls, re-sorts the list by y. As a result drawAll paints lots with larger y
 * later, and findSpriteAt, scanning backwards, picks the lot painted on top. remove keeps
 * GameWorld's cached animal records and the list in step by dropping matches from both. init or
 * populate must run before the other calls; clear drops the list.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.collision.Rect2;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.webservice.AttractionDef;
import app.webservice.ScheduleRecord;
import app.webservice.ZooCache;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.ZooLot;

/**
 * Keeps the zoo lots: lookup, per-frame update, depth sorting and drawing.
 */
public final class SpriteRegistry {

   /** Lots in draw order; updateAll() re-sorts them by y every few ticks. */
   private static ObjectList registry;
   /**
    * Counts updateAll calls since the last sort and is reset to 0 when a sort runs.
    */
   private static int tickCount;
   private static boolean initialized = false;
   private static int hitRadius = 25;
   /**
    * Sort on every third update: ticks 1 and 2 only update, and tick 3 updates and sorts.
    */
   private static int sortInterval = 3;

   /** Returns the lot with the given id and type, or {@code null}. */
   public static ZooLot findSprite(int lotId, int type) {
      // Both id and type must match; the first such lot in list order is returned.
      int count = registry.getSize();
      for (int index = 0; index < count; index++) {
         ZooLot lot = (ZooLot)registry.get(index);
         if (lot != null && lot.getLotId() == lotId && lot.getType() == type) {
            return lot;
         }
      }
      return null;
   }

   /**
    * Returns the topmost lot hit by a small square around the given point, or
    * null if there is none.
    */
   public static ZooLot findSpriteAt(Point2D point) {
      int count = registry.getSize();
      Rect2 area = new Rect2(
         point.x - hitRadius,
         point.y - hitRadius,
         point.x + hitRadius,
         point.y + hitRadius
      );

      // Scans backwards because drawAll paints in list order, so the later of two overlapping lots
      // is the one drawn on top.
      for (int index = count - 1; index >= 0; index--) {
         ZooLot lot = (ZooLot)registry.get(index);
         if (lot != null && lot.isVisible(area)) {
            return lot;
         }
      }

      return null;
   }

   public static void init() {
      if (!initialized) {
         initialized = true;
         // When ServiceConfig.paused is set on the first call, hitRadius is halved once, from 25
         // to 12.
         if (ServiceConfig.paused) {
            hitRadius /= 2;
         }
      }

      registry = new ObjectList();
      tickCount = 0;
   }

   public static void add(ScheduleRecord entry) {
      // The new lot is appended at the end; its place by y is fixed by the next sort.
      registry.add(new ZooLot(entry));
   }

   public static void updateAll(int dt) {
      for (int i = 0; i < registry.getSize(); i++) {
         ZooLot entry = (ZooLot)registry.get(i);
         if (entry != null) {
            entry.update(dt);
         }
      }

      ObjectList list = registry;
      tickCount++;
      if (tickCount >= sortInterval) {
         tickCount = 0;
         // Unlike the update loop, the sort reads every entry's position, so the list must hold no
         // null entries.
         int from = list.getSize();

         // Bubble sort by y; each pass stops at the last swap of the previous one.
         int lastSwap;
         do {
            lastSwap = 0;

            for (int into = 1; into < from; into++) {
               ZooLot previous = (ZooLot)list.get(into - 1);
               ZooLot current = (ZooLot)list.get(into);
               // The strict comparison leaves lots with equal y in their order. For y values 5, 3,
               // 4, the first pass swaps at 1 and 2, giving 3, 4, 5 with lastSwap 2; the second
               // pass finds no swap and the loop ends.
               boolean behind = current.getPosition().y < previous.getPosition().y;
               if (behind) {
                  list.set(into - 1, current);
                  list.set(into, previous);
                  lastSwap = into;
               }
            }
            from = lastSwap;
         } while (lastSwap > 0);
      }

   }

   public static void drawAll(int side, Point2D view) {
       int count = registry.getSize();
      for (int i = 0; i < count; i++) {
         ZooLot e = (ZooLot)registry.get(i);
         if (e != null) {
            e.render(side, view);
         }
      }

   }

   public static void remove(int lotId) {
      ZooCache src = GameWorld.getZooCache();
      // Cached records are matched by their kind field and the registry by lot id; every match is
      // dropped from both.
      ScheduleRecord[] kept = src.animals;
      ObjectList out = new ObjectList(kept.length - 1);

      for (int i = 0; i < kept.length; i++) {
         if (kept[i].kind != lotId) {
            out.add(kept[i]);
         }
      }

      src.animals = new ScheduleRecord[out.getSize()];

      for (int i = 0; i < src.animals.length; i++) {
         src.animals[i] = (ScheduleRecord)out.get(i);
      }

      int count = registry.getSize();
      for (int i = 0; i < count; i++) {
         ZooLot entry = (ZooLot)registry.get(i);
         if (entry != null && entry.getLotId() == lotId) {
            registry.removeAt(i);
            // Stepping back stops the element that slid into slot i from being skipped, so several
            // lots with the same id are all removed.
            --i;
            --count;
         }
      }

   }

   public static void clear() {
      registry = null;
   }

   public static void populate() {
      // Builds one lot per cached animal record, in cache order; the next sort orders them by y.
      int count = GameWorld.zooCache.animals.length;
      registry = new ObjectList(count);
      for(int i = 0; i < GameWorld.zooCache.animals.length; ++i) {
         registry.add(new ZooLot(GameWorld.zooCache.animals[i]));
      }

   }

   /**
    * Finishes construction on the lot with the given id whose type matches its attraction definition.
    */
   public static void collectAt(int lotId) {
      AttractionDef animalInfo = GameWorld.findAttractionDef(lotId);
      int count = registry.getSize();

      for (int index = 0; index < count; index++) {
         ZooLot e = (ZooLot)registry.get(index);
         // Only the first lot matching both the id and the definition's type is finished.
         if (e != null && e.getLotId() == lotId && e.getType() == animalInfo.type) {
            e.finishConstruction();
            break;
         }
      }

   }
}
