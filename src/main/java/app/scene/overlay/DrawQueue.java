/*
 * Adds a visitor entry built from a zoo item to the shared draw queue, then rebuilds the queue in
 * ascending order of kind. drawQueue must already be created before the first call.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.webservice.ResourceCounts;
import app.webservice.ZooItem;
import app.zoo.attraction.VisitorQueue;

public final class DrawQueue {

    public static ObjectList drawQueue;

    public static void enqueueSorted(ZooItem item, ResourceCounts counts) {
        short attractionId = item.attractionNr;
        short playerIndex = item.itemType;
        short playerId = item.itemId;
        long finishTime = item.finishTime;
        VisitorQueue creature = new VisitorQueue(item, counts);
        DrawQueue.drawQueue.add(creature);

        // The entries are copied into an array so the sort can swap them by index.
        VisitorQueue[] array = new VisitorQueue[DrawQueue.drawQueue.getSize()];
        for (int i = 0; i < DrawQueue.drawQueue.getSize(); i++) {
            array[i] = (VisitorQueue) DrawQueue.drawQueue.get(i);
        }
        // swap adjacent entries out of order and restart the scan from the end
        int j = array.length - 1;
        while (j > 0) {
            if (array[j].kind < array[j - 1].kind) {
                VisitorQueue temp = array[j];
                array[j] = array[j - 1];
                j--;
                array[j] = temp;
                // Setting j to the array length makes the following decrement restart the scan at
                // the last pair; equal kinds are never swapped, so they keep their insertion
                // order.
                j = array.length;
            }
            j--;
        }

        ObjectList list = new ObjectList(array.length);
        for (int i = 0; i < DrawQueue.drawQueue.getSize(); i++) {
            list.add(array[i]);
        }
        DrawQueue.drawQueue = list;
    }
}
