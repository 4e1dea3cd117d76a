/*
 * Keeps a shared list of MarkerView entries, looked up by their x and y. ZoneRegistry adds to this
 * list and removes from it alongside its own characters.
 */
package app.game.board3;

import app.collections2.ObjectList;
import app.cooking.MarkerView;

public final class MarkerRegistry {

   public static ObjectList registry;
   static boolean ready;


   /**
    * Returns the frame index of the first marker whose x equals itemId and whose y equals y, or -1
    * if none matches; the loop stops once one is found.
    */
   public static int findIdByKey(int itemId, int y) {
      int frameIndex = -1;
      for(int i = 0; i < registry.getSize() && frameIndex < 0; ++i) {
         MarkerView mc = (MarkerView)registry.get(i);
         if(mc != null && mc.getX() == itemId && mc.getY() == y) {
            frameIndex = mc.getFrameIndex();
         }
      }

      return frameIndex;
   }

   public static void updateAll(int dt) {
      for(int i = 0; i < registry.getSize(); ++i) {
         MarkerView mc = (MarkerView)registry.get(i);
         if(mc != null) {
            mc.advance(dt);
         }
      }

   }

}
