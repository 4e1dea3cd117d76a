/*
 * Holds a static list of ZooLotController shops built from animal records, updates and touches
 * them, and looks them up by lot id and species or by a touch point. updateAll also keeps the list
 * ordered by ascending y, sorting again once every sortInterval calls, and findShopAt relies on
 * that order by scanning from the end. init must run before the other methods, since it creates
 * the list and resets the sort counter; clear sets the list to null again. removeShops edits both
 * the shared animal records and the controller list for one lot, while reload rebuilds every
 * controller from Game.gameData.animals.
 */
package app.scene.layers;

import ItemList.ObjectList;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.soap.AnimalType;
import app.game.soap.LongShortRecord;
import app.game.soap.ZooEntities;
import app.geom2.Vector2i;
import app.zoo.lot.Game;
import app.zoo.lot.ZooLotController;

public final class ZooShopManager {

    private static ObjectList shops;
    private static int counter;
    /**
     * Half the side of the touch square; 25 by default, 12 once init halves it.
     */
    private static int touchRadius = 25;
    private static int sortInterval = 3;
    private static boolean initialized = false;

    public static ZooLotController findShop(int lotId, int type) {
        int count = shops.getSize();
        for (int i = 0; i < count; i++) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null && shop.getLotId() == lotId && shop.getSpecies() == type) {
                return shop;
            }
        }
        return null;
    }

    public static ZooLotController findShopAt(Vector2i pos) {
        int count = shops.getSize();
        Rect2 rect = new Rect2(
                pos.x - touchRadius,
                pos.y - touchRadius,
                pos.x + touchRadius,
                pos.y + touchRadius);
        // Walks backwards so that, with the list sorted by y, the shop with the largest y among
        // those hit is returned first.
        for (int i = count - 1; i >= 0; i--) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null && shop.containsPoint(rect)) {
                return shop;
            }
        }
        return null;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                touchRadius /= 2;
            }
        }
        shops = new ObjectList();
        counter = 0;
    }

    public static void updateAll(int dt) {
        for (int i = 0; i < shops.getSize(); i++) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null) {
                shop.update(dt);
            }
        }

        ObjectList list = shops;
        // The counter limits how often the list is sorted: with sortInterval 3 it is sorted on
        // every third call, and init resets the count to zero.
        counter++;
        if (counter >= sortInterval) {
            counter = 0;

            // Bubble sort the shops by their y position
            int size = list.getSize();
            while (true) {
                // Index of the last swap in this pass; everything from it onward is already in
                // final order, so the next pass stops there. Example with y values 5, 3, 9, 1: the
                // first pass gives 3, 5, 1, 9 with swapIndex 3; the second, over three entries,
                // gives 3, 1, 5; the third gives 1, 3; the fourth has nothing to compare and
                // returns.
                int swapIndex = 0;

                for (int i = 1; i < size; i++) {
                    ZooLotController prev = (ZooLotController) list.get(i - 1);
                    ZooLotController curr = (ZooLotController) list.get(i);
                    // Strict comparison, so shops with equal y keep their relative order.
                    boolean outOfOrder = curr.getPosition().y < prev.getPosition().y;

                    if (outOfOrder) {
                        list.set(i - 1, curr);
                        list.set(i, prev);
                        swapIndex = i;
                    }
                }

                if (swapIndex <= 0) {
                    // Returns from updateAll itself; the sort is its last step, so nothing after
                    // it is skipped.
                    return;
                }
                size = swapIndex;
            }
        }
    }

    public static void touchAll(int touch, Vector2i point) {
        int count = shops.getSize();
        for (int i = 0; i < count; i++) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null) {
                shop.onTouch(touch, point);
            }
        }
    }

    public static void addShop(LongShortRecord shopData) {
        shops.add(new ZooLotController(shopData));
    }

    public static void clear() {
        shops = null;
    }

    /**
     * Removes every animal record whose attractionNr equals lotIndex, then every controller with
     * that lot id.
     */
    public static void removeShops(int lotIndex) {
        ZooEntities data = Game.getEntities();
        LongShortRecord[] oldAnimals = data.animals;
        // Only a capacity hint; the list holds however many records pass the filter.
        ObjectList newAnimals = new ObjectList(oldAnimals.length - 1);

        for (int i = 0; i < oldAnimals.length; i++) {
            LongShortRecord animal = oldAnimals[i];
            if (animal.attractionNr != lotIndex) {
                newAnimals.add(animal);
            }
        }

        // Replaces the array on the shared entities object, so later readers of data.animals see
        // the shortened array.
        data.animals = new LongShortRecord[newAnimals.getSize()];
        for (int i = 0; i < data.animals.length; i++) {
            data.animals[i] = (LongShortRecord) newAnimals.get(i);
        }

        for (int i = 0; i < shops.getSize(); i++) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null && shop.getLotId() == lotIndex) {
                shops.removeAt(i);
                // removeAt shifts later entries down, so stepping i back checks the entry that
                // moved into this slot.
                i--;
            }
        }
    }

    public static void reload() {
        int count = Game.gameData.animals.length;
        shops = new ObjectList(count);
        for (int i = 0; i < Game.gameData.animals.length; i++) {
            shops.add(new ZooLotController(Game.gameData.animals[i]));
        }
    }

    public static void finishShop(int lotId) {
        // Because of the break, only the first shop matching both the lot id and that lot's animal
        // type id is finished.
        AnimalType animalType = Game.getAnimalType(lotId);
        int count = shops.getSize();
        for (int i = 0; i < count; i++) {
            ZooLotController shop = (ZooLotController) shops.get(i);
            if (shop != null && shop.getLotId() == lotId
                    && shop.getSpecies() == animalType.id) {
                shop.finishConstruction();
                break;
            }
        }
    }
}
