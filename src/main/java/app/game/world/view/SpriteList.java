/*
 * A static, shared list of item sprites with helpers to add one from an animal entry, find or
 * remove all sprites matching an index and flag pair, and reorder the list by slot index.
 * sortByDepth replaces the list with a new ordered one, and add may replace an empty list with one
 * sized to the data set's built items, so callers should read the sprites field again after these
 * calls rather than keep an older reference.
 */
package app.game.world.view;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.battle.ItemSprite;
import app.geometry.Point;
import app.ellatec.soap.AnimalEntry;
import app.ellatec.soap.FoodStock;

public final class SpriteList {
    public static ObjectList sprites;

    /**
     * Sorts into ascending slotIndex: scanning from the end, each out-of-order neighbour pair is
     * swapped and the scan restarts. Example [3,1,2]: swap gives [1,3,2], restart, swap gives
     * [1,2,3], then a clean pass ends it.
     */
    public static void sortByDepth() {
        ItemSprite[] array = new ItemSprite[sprites.getSize()];
        for (int i = 0; i < sprites.getSize(); i++) {
            array[i] = (ItemSprite)sprites.get(i);
        }
        for (int i = array.length - 1; i > 0; i--) {
            if (array[i].slotIndex < array[i - 1].slotIndex) {
                ItemSprite temp = array[i];
                array[i] = array[i - 1];
                i--;
                array[i] = temp;
                // Setting i to the length makes the loop's decrement resume at the last index,
                // restarting the scan.
                i = array.length;
            }
        }

        ObjectList newList = new ObjectList(array.length);
        for (int i = 0; i < sprites.getSize(); i++) {
            newList.add(array[i]);
        }
        sprites = newList;
    }

    /**
     * Removes every sprite whose index and flags both match, not just the first.
     */
    public static void removeMatching(int id, short type) {
        int i = 0;
        for (int size = sprites.getSize(); i < size; i++) {
            ItemSprite sprite = (ItemSprite)sprites.get(i);
            if (sprite.getIndex() == id && sprite.getFlags() == type) {
                sprites.removeAt(i);
                // Stepping size and i back keeps the scan inside the shorter list and rechecks
                // position i, now holding the next element.
                size--;
                i--;
            }
        }
    }

    public static void add(AnimalEntry animal, int sequence, Point position, FoodStock food) {
        // An empty list is replaced by one sized to the data set's built items.
        if (sprites.getSize() == 0) {
            sprites = new ObjectList(ServiceConfig.dataSet.itemsBuilt.length);
        }
        short value2 = animal.buildingId;
        int value1 = animal.floorNr;
        int value4 = animal.itemType;
        int value5 = animal.itemId;
        long timestamp = animal.timestamp;
        sprites.add(new ItemSprite(animal, sequence, position, food));
    }

    /**
     * Two passes: count the matches, then fill an array of exactly that size in list order; with
     * no match it returns an empty array.
     */
    public static ItemSprite[] findMatching(short type, int id) {
        int matchCount = 0;
        for (int i = 0; i < sprites.getSize(); i++) {
            ItemSprite sprite = (ItemSprite)sprites.get(i);
            if (sprite.getFlags() == type && sprite.getIndex() == id) {
                matchCount++;
            }
        }
        ItemSprite[] result = new ItemSprite[matchCount];
        int idx = 0;
        for (int i = 0; i < sprites.getSize(); i++) {
            ItemSprite sprite = (ItemSprite)sprites.get(i);
            if (sprite.getIndex() == id && sprite.getFlags() == type) {
                result[idx] = sprite;
                idx++;
            }
        }
        return result;
    }
}
