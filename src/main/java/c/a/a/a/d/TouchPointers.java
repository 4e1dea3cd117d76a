/*
 * Keeps five live pointer slots written by touch events and five frame slots holding a per-frame
 * copy, with slot i matching in both arrays. The states are 1 just pressed, 2 held, 3 released, 4
 * released while still 1, and 0 free. syncPointers advances the states and copies live to frame,
 * and TouchDispatcher calls it under its class lock.
 */
package c.a.a.a.d;

public final class TouchPointers {
   private static Pointer[] livePointers = new Pointer[5];
   public static Pointer[] framePointers = new Pointer[5];

   /**
    * Matches only non-free slots, so a released id is still found until a sync frees it; returns
    * null when the id is not live.
    */
   private static Pointer findPointer(int id) {
      for(int i = 0; i < 5; ++i) {
         if(livePointers[i].state != 0 && livePointers[i].pointerId == id) {
            return livePointers[i];
         }
      }

      return null;
   }

   public static void init() {
      for(int idx = 0; idx < livePointers.length; ++idx) {
         livePointers[idx] = new Pointer();
      }

      for(int i = 0; i < framePointers.length; ++i) {
         framePointers[i] = new Pointer();
      }

   }

   /**
    * An id that is already live is ignored, and when all five slots are in use the press is
    * dropped.
    */
   public static void pressPointer(int id, int x, int y) {
      Pointer p = findPointer(id);
      if(p == null) {
         int i = 0;

         while(true) {
            if(i >= 5) {
               break;
            }

            if(livePointers[i].state == 0) {
               p = livePointers[i];
               break;
            }

            ++i;
         }

         if(p != null) {
            p.pointerId = id;
            p.x = x;
            p.y = y;
            p.deltaX = 0;
            p.deltaY = 0;
            p.state = 1;
         }
      }

   }

   /**
    * Advances each slot based on what the previous snapshot showed. A slot reported as 1 becomes
    * 2, or 3 if it was released meanwhile, and a released slot is freed only after it has been
    * reported once. Deltas reset after the copy, so each frame sees the movement since the last
    * sync.
    */
   public static void syncPointers() {
      for(int i = 0; i < 5; ++i) {
         switch(framePointers[i].state) {
         case 1:
            if(livePointers[i].state == 1) {
               livePointers[i].state = 2;
            } else if(livePointers[i].state == 4) {
               livePointers[i].state = 3;
            }
            break;
         case 2:
         default:
            break;
         case 3:
         case 4:
            if(livePointers[i].state == 3 || livePointers[i].state == 4) {
               livePointers[i].state = 0;
            }
         }

         framePointers[i].pointerId = livePointers[i].pointerId;
         framePointers[i].x = livePointers[i].x;
         framePointers[i].y = livePointers[i].y;
         framePointers[i].deltaX = livePointers[i].deltaX;
         framePointers[i].deltaY = livePointers[i].deltaY;
         framePointers[i].state = livePointers[i].state;
         if(livePointers[i].state != 0) {
            livePointers[i].deltaX = 0;
            livePointers[i].deltaY = 0;
         }
      }

   }

   public static void movePointer(int id, int x, int y) {
      Pointer p = findPointer(id);
      // Moves are ignored while the pointer is still in state 1, so the down keeps the press
      // position.
      if(p != null && p.state != 1) {
         p.deltaX += x - p.x;
         p.deltaY += y - p.y;
         p.x = x;
         p.y = y;
      }

   }

   public static void releasePointer(int id, int x, int y) {
      Pointer p = findPointer(id);
      if(p != null) {
         p.deltaX += x - p.x;
         p.deltaY += y - p.y;
         p.x = x;
         p.y = y;
         // Releasing while still in state 1 gives 4, which dispatchTouches reports as a down
         // followed by an up.
         if(p.state == 1) {
            p.state = 4;
         } else {
            p.state = 3;
         }
      }

   }
}
