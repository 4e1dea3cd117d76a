package app.game.hud.panel2;

import app.core.state.ServerConfig;
import ItemList.ObjectList;
import app.cooking.view.BubbleSprite;
import app.game.soap.FoodInfo;
import app.game.soap.MiscData;
import app.geom2.Vector2i;

// Static manager for the shared list of BubbleSprite items.
public final class DrawQueue {

    /**
     * Every method dereferences items, so it must be assigned before first use. sortItems and
     * addItem may replace the instance, so don't keep a reference to it.
     */
    public static ObjectList items;

    public DrawQueue() {
    }

    // Sorts items by typeIndex, restarting the scan after every swap.
    public static void sortItems() {
        BubbleSprite[] itemArray = new BubbleSprite[items.getSize()];
        for (int i = 0; i < items.getSize(); i++) {
            itemArray[i] = (BubbleSprite) items.get(i);
        }

        // Only strictly smaller typeIndex values swap, so equal items keep their order. After a
        // swap the loop's i-- brings i back to length - 1. Lists with 0 or 1 items skip the loop.
        for (int i = itemArray.length - 1; i > 0; i--) {
            if (itemArray[i].typeIndex < itemArray[i - 1].typeIndex) {
                BubbleSprite item1 = itemArray[i];
                itemArray[i] = itemArray[i - 1];
                itemArray[i - 1] = item1;
                // Restart the scan from the end after every swap.
                i = itemArray.length;
            }
        }

        // The result is rebuilt into a fresh list sized to the item count.
        ObjectList tempList = new ObjectList(itemArray.length);
        for (int i = 0; i < items.getSize(); i++) {
            tempList.add(itemArray[i]);
        }

        items = tempList;
    }

    // Removes all items that match the given level and variant keys.
    public static void removeItems(int level, short variant) {
        // After removeAt, i-- revisits the same index, which now holds the next item. itemCount
        // shrinks with the list.
        int itemCount = items.getSize();
        for (int i = 0; i < itemCount; i++) {
            BubbleSprite BubbleSprite = (BubbleSprite) items.get(i);
            if (BubbleSprite.getLevel() == level && BubbleSprite.getVariant() == variant) {
                items.removeAt(i);
                i--;
                itemCount--;
            }
        }
    }

    // Creates a new BubbleSprite from the given MiscData and food metadata and adds it to the list.
    public static void addItem(MiscData MiscData, int quantity, Vector2i mousePos, FoodInfo razorFood) {
        // Reallocate the list when it is empty, sized to the number of item types.
        if (items.getSize() == 0) {
            // The list is replaced only when empty, so existing items are never dropped. Capacity
            // is the number of item types.
            items = new ObjectList(ServerConfig.gameData.itemTypes.length);
        }

        short productId = MiscData.buildingId;
        int buffetType = MiscData.floorNr;
        int variant = MiscData.itemType;
        int goldValue = MiscData.itemId;
        long buffetStartTime = MiscData.time;

        BubbleSprite item = new BubbleSprite(MiscData, quantity, mousePos, razorFood);

        items.add(item);
    }

    // Returns an array of all BubbleSprite instances matching the given variant and level.
    public static BubbleSprite[] findItems(short variant, int level) {
        // Two passes, counting first so the array is sized exactly. No match gives a zero-length
        // array, not null.
        int matchCount = 0;
        for (int i = 0; i < items.getSize(); i++) {
            BubbleSprite BubbleSprite = (BubbleSprite) items.get(i);
            if (BubbleSprite.getVariant() == variant && BubbleSprite.getLevel() == level) {
                matchCount++;
            }
        }

        BubbleSprite[] matchList = new BubbleSprite[matchCount];
        int k = 0;
        for (int i = 0; i < items.getSize(); i++) {
            BubbleSprite BubbleSprite = (BubbleSprite) items.get(i);
            if (BubbleSprite.getLevel() == level && BubbleSprite.getVariant() == variant) {
                matchList[k] = BubbleSprite;
                k++;
            }
        }

        return matchList;
    }
}
