/*
 * Keeps a list of Character entries, each paired with a MarkerView in MarkerRegistry. add appends
 * to both lists, and removeMatching removes from both. findValue reads the level of the first
 * matching character.
 */
package app.game.board3;

import app.collections2.ObjectList;
import app.cooking.Character;
import app.cooking.MarkerView;
import app.economy.ServiceConfig;
import app.webservice.ItemRecord;

public final class ZoneRegistry {

   public static ObjectList registry;
   static boolean ready;


   /**
    * Returns computeLevel of the first character whose id equals frame and whose spawn level
    * equals id, or 0 when none matches.
    */
   public static int findValue(short id, int frame) {
      int value = 0;

      int count = registry.getSize();
      for(int i = 0; i < count; ++i) {
         Character cw = (Character)registry.get(i);
         if(cw.getId() == frame && cw.getSpawnLevel() == id) {
            value = cw.computeLevel();
            break;
         }
      }

      return value;
   }

   /**
    * For each matching character, the first marker with x equal to frame and y equal to id is
    * removed, then the character itself; stepping i and count back visits the shifted element.
    */
   public static void removeMatching(int frame, short id) {
      int count = registry.getSize();

      for(int i = 0; i < count; ++i) {
         Character cw = (Character)registry.get(i);
         if(cw.getSpawnLevel() == id && cw.getId() == frame) {
            for(int mi = 0; mi < MarkerRegistry.registry.getSize(); ++mi) {
               MarkerView mc = (MarkerView)MarkerRegistry.registry.get(mi);
               if(mc.getX() == frame && mc.getY() == id) {
                  MarkerRegistry.registry.removeAt(mi);
                  break;
               }
            }

            registry.removeAt(i);
            --i;
            --count;
         }
      }

   }

   public static void add(ItemRecord item) {
      // When the list is empty, it is replaced by a new list sized to serviceTable.entries, so
      // `registry` must already be non-null.
      if(registry.getSize() == 0) {
         registry = new ObjectList(ServiceConfig.serviceTable.entries.length);
      }

      Character cw = new Character(item, ready);
      registry.add(cw);
      MarkerRegistry.registry.add(new MarkerView(item));
   }
}
