/*
 * Keeps a list of TrainView entries keyed by slot, station id and code. Entries are added singly,
 * found one at a time or as an array, and removed in bulk. `registry` must be assigned before any
 * call.
 */
package app.game.board3;

import app.collections2.ObjectList;
import app.cooking.TrainView;
import app.geometry2.Point2D;

public final class OverlayRegistry {

   static ObjectList registry;


   public static TrainView findBySlot(int slot, short kind, int level) {
      for(int i = 0; i < registry.getSize(); ++i) {
         TrainView wc = (TrainView)registry.get(i);
         if(wc.getSlot() == slot && wc.getStationId() == level && wc.getCode() == kind) {
            return wc;
         }
      }

      return null;
   }

   public static void addEntry(int slot, int level, short kind) {
      TrainView wc = new TrainView(slot, level, kind);
      registry.add(wc);
   }

   /**
    * After removeAt, stepping i and count back visits the element that shifted into place, so
    * neighbouring matches at 2 and 3 are both removed.
    */
   public static void removeEntries(int level, short kind) {
      int count = registry.getSize();

      for(int i = 0; i < count; ++i) {
         TrainView wc = (TrainView)registry.get(i);
         if(wc.getStationId() == level && wc.getCode() == kind) {
            registry.removeAt(i);
            --count;
            --i;
         }
      }

   }

   public static void updateAll(Point2D local, boolean flag) {
      for(int i = 0; i < registry.getSize(); ++i) {
         TrainView wc = (TrainView)registry.get(i);
         if(wc != null) {
            wc.draw(local, flag);
         }
      }

   }

   /**
    * Counts first, then fills, so the array is exactly the size of the matches, and empty when
    * nothing matches.
    */
   public static TrainView[] findAllMatching(short kind, int level) {
      int count = 0;

      int i;
      for(i = 0; i < registry.getSize(); ++i) {
         TrainView wc = (TrainView)registry.get(i);
         if(wc.getStationId() == level && wc.getCode() == kind) {
            ++count;
         }
      }

      TrainView[] matches = new TrainView[count];
      int filled = 0;

      for(i = 0; i < registry.getSize(); ++i) {
         TrainView wc = (TrainView)registry.get(i);
         if(wc.getStationId() == level && wc.getCode() == kind) {
            matches[filled] = wc;
            ++filled;
         }
      }

      return matches;
   }
}
