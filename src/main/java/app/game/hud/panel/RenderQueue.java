/*
 * Keeps a shared list of RanchTimedItem entries ordered by kind. enqueue wraps the item and slot
 * and appends them, sorts a copy of the list by ascending kind, and replaces queue with the sorted
 * copy. queue has no initializer in this class, so it must be assigned before enqueue is called.
 */
package app.game.hud.panel;

import app.collections.ObjectList;
import app.game.ranch.RanchTimedItem;
import app.ellatec.soap.ItemData;
import app.ellatec.soap.SlotInfo;

public final class RenderQueue {
    public static ObjectList queue;

    public static void enqueue(ItemData item, SlotInfo slot) {
        short attractionNr = item.attractionNr;

        short itemType = item.itemType;

        short itemId = item.itemId;

        long timestamp = item.timestamp;

        RenderQueue.queue.add(new RanchTimedItem(item, slot));

        RanchTimedItem[] items = new RanchTimedItem[RenderQueue.queue.getSize()];

        for (int j = 0; j < RenderQueue.queue.getSize(); ++j) {
            items[j] = (RanchTimedItem) RenderQueue.queue.get(j);
        }
        int j;

        // Sort by kind, restarting from the end after every swap
        for (j = (items.length - 1); j > 0; --j) {
            // Only strict inversions are swapped, so items of equal kind keep their insertion
            // order; e.g. kinds 1,3,2 become 1,2,3 after one swap.
            if (items[j].kind < items[j - 1].kind) {
                RanchTimedItem tmp = items[j];

                items[j] = items[j - 1];

                items[--j] = tmp;

                j = items.length;
            }
        }
        ObjectList sorted = new ObjectList(items.length);

        for (j = 0; j < RenderQueue.queue.getSize(); ++j) {
            sorted.add(items[j]);
        }
        // queue now points to a new list; references to the old list do not see the sort.
        RenderQueue.queue = sorted;
    }
}
