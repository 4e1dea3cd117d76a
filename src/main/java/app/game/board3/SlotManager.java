/*
 * Keeps StationView entries grouped by slot and kind, each with four positions laid out along one
 * row. The first upsert for a slot and kind creates one placeholder per position. Each upsert then
 * replaces the entry at the record's position and re-sorts the list by anchor x. init must run
 * before any other call, since it creates `entries` and rebuilds `slotX`.
 */
package app.game.board3;

import app.collections2.ObjectList;
import app.cooking.StationView;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.webservice.Gift;

public final class SlotManager {

   private static ObjectList entries;
   /**
    * init rebuilds slotX as slotStep * (order + 1), which gives 190, 285, 95, 380, or half that
    * when the first init halved slotStep.
    */
   private static int[] slotOrder = new int[]{1, 2, 0, 3};
   private static int[] slotX = new int[]{200, 300, 100, 400};
   private static int slotStep = 95;
   private static int slotRise = 129;
   private static int baseY = 307;
   private static int slotCount = 4;
   private static boolean initialized = false;


   /**
    * Returns the first entry matching all three keys, or null.
    */
   public static StationView findSlot(int slot, short kind, int level) {
      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getSlot() == slot && mc.getKind() == kind && mc.getLevel() == level) {
            return mc;
         }
      }

      return null;
   }

   public static StationView findSlotAt(Point2D local) {
      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc != null && mc.contains(local)) {
            return mc;
         }
      }

      return null;
   }

   /**
    * index must be 0 to 3. With baseY 307, the point's y is 178; halved, it is 153 - 64 = 89.
    */
   public static Point2D positionOf(int index) {
      Point2D pos = new Point2D(slotX[index], baseY);
      pos.y -= slotRise;
      return pos;
   }

   /**
    * Halving happens only on the first call while paused. slotX is rebuilt on every call from
    * slotStep, so order 1 gives 95 * 2 = 190.
    */
   public static void init() {
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.paused) {
            for(int i = 0; i < slotX.length; ++i) {
               slotX[i] /= 2;
            }

            slotStep /= 2;
            slotRise /= 2;
            baseY /= 2;
         }
      }

      entries = new ObjectList();
      slotX = new int[slotOrder.length];

      for(int i = 0; i < slotX.length; ++i) {
         slotX[i] = slotStep * (slotOrder[i] + 1);
      }

   }

   public static void updateAll(int dt) {
      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc != null) {
            mc.animate(dt);
         }
      }

   }

   /**
    * After removeAt, stepping i and size back visits the element that shifted into place.
    */
   public static void removeAll(int slot, short kind) {
      int size = entries.getSize();

      for(int i = 0; i < size; ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getKind() == kind && mc.getSlot() == slot) {
            entries.removeAt(i);
            --i;
            --size;
         }
      }

   }

   /**
    * Only the first matching entry is highlighted.
    */
   public static void markDone(int slot, short kind, int level) {
      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getSlot() == slot && mc.getKind() == kind && mc.getLevel() == level) {
            mc.setHighlighted(true);
            break;
         }
      }

   }

   public static void setPosition(Point2D pt) {
      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc != null) {
            mc.layout(pt);
         }
      }

   }

   /**
    * The record's amount is the slot, kind is the kind, and toUserId is the position, which must
    * be 0 to 3 because it indexes slotX.
    */
   public static void upsert(Gift rec) {
      int id = rec.amount;
      short status = rec.kind;
      int count = 0;

      for(int i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getSlot() == id && mc.getKind() == status) {
            ++count;
         }
      }

      StationView[] matches = new StationView[count];
      int filled = 0;

      int i;
      for(i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getSlot() == id && mc.getKind() == status) {
            matches[filled] = mc;
            ++filled;
         }
      }

      // Each placeholder's toUserId and its last constructor argument are its position i, from 0
      // to 3.
      if(matches.length == 0) {
         // nothing stored for this slot yet: create one placeholder per position
         for(i = 0; i < slotCount; ++i) {
            Gift placeholder = new Gift();
            placeholder.fromUserId = 0;
            placeholder.toUserId = i;
            placeholder.amount = rec.amount;
            placeholder.kind = rec.kind;
            entries.add(new StationView(placeholder, slotX[i], baseY, i));
         }
      }

      for(i = 0; i < entries.getSize(); ++i) {
         StationView mc = (StationView)entries.get(i);
         if(mc.getSlot() == rec.amount && mc.getKind() == rec.kind && mc.getLevel() == rec.toUserId) {
            // Only the first match is replaced; if nothing matches, the record is not stored.
            entries.set(i, new StationView(rec, slotX[rec.toUserId], baseY, rec.toUserId));
            break;
         }
      }

      // sort by anchor x, restarting from the beginning after every swap
      for(i = 0; i < entries.getSize() - 1; ++i) {
         StationView current = (StationView)entries.get(i);
         StationView next = (StationView)entries.get(i + 1);
         if(current.getAnchor().x > next.getAnchor().x) {
            entries.swap(i, i + 1);
            // Setting i to -1 makes the loop restart at 0; anchors 285 and 190 swap, and the scan
            // begins again.
            i = -1;
         }
      }

   }

   public static void release() {
      entries = null;
   }

}
