/*
 * Appends a new Entity, built from an item entry and its lot costs, to the shared sortedElements
 * list, then replaces the list with a copy ordered by ascending drawOrder. sortedElements must be
 * non-null before the first call.
 */
package app.scene.layers;

import app.game.soap.ItemEntry;
import app.game.soap.LotCosts;
import app.zoo.lot.Entity;
import ItemList.ObjectList;

public final class DrawOrderSorter {
    public static ObjectList sortedElements;

    public static void addSorted(ItemEntry entry, LotCosts costs) {
        short attractionNr = entry.attractionNr;
        short itemType = entry.itemType;
        short itemId = entry.itemId;
        long finishTime = entry.finishTime;
        sortedElements.add(new Entity(entry, costs));
        Entity[] entities = new Entity[sortedElements.getSize()];

        for(int i = 0; i < sortedElements.getSize(); ++i) {
            entities[i] = (Entity)sortedElements.get(i);
        }

        Entity swap;
        // After a swap, the loop's decrement turns i = length into length − 1, so the scan
        // restarts at the end. Equal drawOrder values are never swapped, so entities with equal
        // keys keep their insertion order.
        for(int i = entities.length - 1; i > 0; --i) {
            if (entities[i].drawOrder < entities[i - 1].drawOrder) {
                swap = entities[i];
                entities[i] = entities[i - 1];
                entities[i - 1] = swap;
                // restart the scan from the end after every swap
                i = entities.length;
            }
        }

        // A new list is built and assigned, so anyone holding the old list keeps the unsorted
        // version.
        ObjectList sorted = new ObjectList(entities.length);

        for(int i = 0; i < sortedElements.getSize(); ++i) {
            sorted.add(entities[i]);
        }

        sortedElements = sorted;
    }
}
