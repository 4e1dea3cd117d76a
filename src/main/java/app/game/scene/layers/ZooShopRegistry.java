package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.ZooCache;
import app.ellatec.soap.ZooTimedFlags;
import app.zoo.building.Config;
import app.zoo.building.ZooLotView;

/**
 * The zoo lot views managed by the layer: updated, depth sorted, drawn and looked up here.
 */

public final class ZooShopRegistry {

    private static ObjectList shops;

    private static boolean initialized;

    private static int hitMargin = 25;

    private static int sortInterval = 3;

    private static int tickCounter;

    /**
     * Starts a new, empty registry.
     */

    public static void initialize() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                // Integer halving turns 25 into 12. The guard stops it halving again on later
                // initialize calls.
                hitMargin /= 2;
            }
        }
        // Every call drops all existing views.
        shops = new ObjectList();
        tickCounter = 0;
    }

    /**
     * Update all lot views, and every few calls re-sort them by y so that they are drawn in depth order.
     *
     * @param elapsed The elapsed time since the last value.
     */

    public static void update(int elapsed) {
        for (int index = 0; index < shops.getSize(); ++index) {
            ZooLotView shop = (ZooLotView) shops.get(index);
            if (shop != null) {
                shop.update(elapsed);
            }
        }
        ObjectList list = shops;
        // bubble sort into ascending y order
        tickCounter += 1;

        // Sorting runs only every third update, so draw order can lag behind moving views by up to
        // two updates.
        if (tickCounter >= sortInterval) {
            tickCounter = 0;
            int result = list.getSize();
            boolean loop = true;
            while (loop) {
                int swaps = 0;
                // Each pass stops at the last swap, since everything past it is already in order.
                // For example, y values 30, 10, 20 become 10, 20, 30 in one pass, and the next
                // pass finds no swap. Strict < keeps views with equal y in their current order.
                for (int b = 1; b < result; ++b) {
                    ZooLotView left = (ZooLotView) list.get(b - 1);

                    ZooLotView right = (ZooLotView) list.get(b);
                    if (right.getPosition().y < left.getPosition().y) {
                        list.set(b - 1, right);
                        list.set(b, left);
                        swaps = b;
                    }
                }
                if (swaps > 0) {
                    result = swaps;
                } else {
                    loop = false;
                }
            }
        }
    }


    /**
     * Renders all lot views in the registry.
     */

    public static void render(int shopIndex, Point origin) {
        ObjectList list = shops;
        int size = list.getSize();
        for (int index = 0; index < size; ++index) {
            ZooLotView shop = (ZooLotView) list.get(index);
            if (shop != null) {
                shop.render(shopIndex, origin);
            }
        }
    }

    /**
     * Append a lot view for the given entry to those being managed by the layer.
     *
     * @param zooShop The entry to show.
     */

    public static void add(ZooTimedFlags zooShop) {
        ZooLotView shop = new ZooLotView(zooShop);
        shops.add(shop);
    }

    /**
     * Prepare the layer for garbage collection by releasing the objects used for this component.
     */

    public static void release() {
        // After this, every method except initialize and reload reads a null list.
        shops = null;
    }

    /**
     * Remove the entries and the lot views with the given Id value.
     *
     * @param shopId The unique identifier for the shop being removed.
     */

    public static void removeLot(int shopId) {
        ObjectList tempList;
        ObjectList list = shops;
        ZooCache zooDetail = Config.getZoo();
        // This local array shadows the static list, which is held in list above.
        ZooTimedFlags[] shops = zooDetail.animals;
        tempList = new ObjectList(shops.length - 1);
        for (int index = 0; index < shops.length; ++index) {
            ZooTimedFlags zooShop = shops[index];
            // Keeps every animal whose attraction number differs, removing all matches rather than
            // just the first.
            if (zooShop.attractionNr != shopId) {
                tempList.add(shops[index]);
            }
        }
        zooDetail.animals = new ZooTimedFlags[tempList.getSize()];
        for (int index = 0; index < zooDetail.animals.length; ++index) {
            zooDetail.animals[index] = (ZooTimedFlags) tempList.get(index);
        }
        for (int index = 0; index < list.getSize(); ++index) {
            ZooLotView shop = (ZooLotView) list.get(index);
            if (shop != null && shop.getLotId() == shopId) {
                // Stepping the index back rechecks the element that moved into the freed place, so
                // adjacent matches are all removed.
                list.removeAt(index--);
            }
        }
    }

    /**
     * Rebuilds the registry from the animals of the default cache.
     */

    public static void reload() {
        shops = new ObjectList(Config.zoo.animals.length);
        ObjectList list = shops;
        for (int i = 0; i < Config.zoo.animals.length; i++) {
            ZooLotView shop = new ZooLotView(Config.zoo.animals[i]);
            list.add(shop);
        }
    }

    /**
     * @param lotId   The lot identifier to find.
     * @param lotType The lot type to find.
     * @return The matching lot view, or null.
     */

    public static ZooLotView findByIds(int lotId, int lotType) {
        ObjectList list = shops;
        int count = list.getSize();
        ZooLotView view = null;
        for (int index = 0; index < count; ++index) {
            ZooLotView shop = (ZooLotView) list.get(index);
            if (shop != null && shop.getLotId() == lotId && shop.getLotType() == lotType) {
                view = shop;
                break;
            }
        }
        return view;
    }

    /**
     * Finishes construction of the lot view matching the given lot and its animal's lot type.
     *
     * @param lotId The lot identifier.
     */

    public static void finishConstruction(int lotId) {
        ObjectList list = shops;
        // findNextUnlock must return an entry. Only the first matching view is finished.
        AnimalData detailEntry = Config.findNextUnlock(lotId);
        int count = list.getSize();
        for (int index = 0; index < count; ++index) {
            ZooLotView shop = (ZooLotView) list.get(index);
            if (shop != null && shop.getLotId() == lotId && shop.getLotType() == detailEntry.type) {
                shop.finishConstruction();
                break;
            }
        }
    }

    /**
     * Find the topmost zoo lot view near the given point.
     *
     * @param point The point to test.
     * @return The zoo lot view actor, or null.
     */

    public static ZooLotView findAt(Point point) {
        ObjectList list = shops;
        int count = list.getSize();
        ZooLotView view = null;
        Rect2 rect = new Rect2(point.x - hitMargin, point.y - hitMargin, point.x + hitMargin, point.y + hitMargin);
        // Searching backwards returns the view drawn last, which after the y sort is the lowest
        // one and drawn on top. The hit box is 50 square, or 24 when halved.
        for (int index = count - 1; index >= 0; --index) {
            ZooLotView shop = (ZooLotView) list.get(index);
            if (shop != null && shop.isVisibleIn(rect)) {
                view = shop;
                break;
            }
        }
        return view;
    }
}
