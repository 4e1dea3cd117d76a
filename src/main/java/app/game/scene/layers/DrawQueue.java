/*
 * Adds a draw record for a zoo item to the shared static list and rebuilds that list in ascending
 * variant order. The entries list must be set before build is called, and each call replaces it
 * with a newly built list.
 */
package app.game.scene.layers;

import app.collections.ObjectList;
import app.ellatec.soap.LevelStats;
import app.ellatec.soap.ZooItem;
import app.zoo.building.DrawItem;

public final class DrawQueue {
    public static ObjectList entries;

    public static void build(ZooItem item, LevelStats stats) {
        short attractionNr = item.attractionNr;
        short itemType = item.itemType;
        short itemId = item.itemId;
        long finishTime = item.finishTime;
        // The new record is appended before sorting, so it takes its place among the existing
        // entries in the same pass.
        entries.add(new DrawItem(item, stats));
        DrawItem[] sorted = new DrawItem[entries.getSize()];

        int index;
        for(index = 0; index < entries.getSize(); ++index) {
            sorted[index] = (DrawItem)entries.get(index);
        }

        // restart the pass from the end after every swap
        for(index = sorted.length - 1; index > 0; --index) {
            if(sorted[index].variant < sorted[index - 1].variant) {
                DrawItem swap = sorted[index];
                sorted[index] = sorted[index - 1];
                sorted[index - 1] = swap;
                // Setting index to the array length makes the next decrement restart at the last
                // pair. The loop therefore ends only after a full pass makes no swap. Equal
                // variants are never swapped, so they keep their insertion order.
                index = sorted.length;
            }
        }

        ObjectList result = new ObjectList(sorted.length);

        for(index = 0; index < entries.getSize(); ++index) {
            result.add(sorted[index]);
        }

        // Other code that still holds the old list does not see the sorted order.
        entries = result;
    }
}
