/*
 * Appends a new RanchAnimal built from the shop data and extra data to the shared entries list,
 * then rebuilds that list in ascending order of type. The rebuilt ObjectList replaces entries, so
 * callers that read entries see the sorted order. The shared list must already exist before the
 * first call, since add is called on it directly.
 */
package app.ranch.buildings;

import app.core.game.RanchAnimal;
import app.game.soap.ExtraData;
import app.game.soap.ShopData;
import ItemList.ObjectList;

public final class DepthSorter {
   public static ObjectList entries;

   public static void addSorted(ShopData data, ExtraData extra) {
      int copyIndex = 0;
      short slotType = data.attractionNr;
      short height = data.itemType;
      short level = data.itemId;
      long cacheHash = data.finishTime;
      entries.add(new RanchAnimal(data, extra));
      RanchAnimal[] sorted = new RanchAnimal[entries.getSize()];

      for(int index = 0; index < entries.getSize(); ++index) {
         RanchAnimal animal = (RanchAnimal)entries.get(index);
         sorted[index] = animal;
      }

      // bubble the entries by type, restarting from the end after each swap
      for(int index = sorted.length - 1; index > 0; --index) {
         // The strict comparison never swaps equal types, so animals with the same type keep their
         // insertion order. For example, types 3,1,2 become 1,3,2 and then 1,2,3.
         if (sorted[index].type < sorted[index - 1].type) {
            RanchAnimal swapped = sorted[index];
            sorted[index] = sorted[index - 1];
            sorted[(index--) - 1] = swapped;
            // Setting index to the array length lets the loop's decrement resume the scan at the
            // last element.
            index = sorted.length;
         }
      }

      ObjectList result = new ObjectList(sorted.length);

      while(copyIndex < entries.getSize()) {
         result.add(sorted[copyIndex]);
         ++copyIndex;
      }

      entries = result;
   }
}
