/*
 * Keeps the list of shop entries that sit in numbered slots, updates and draws them each frame,
 * and answers hit tests and busy checks against them. Slot geometry comes from constants that init
 * halves once when ServiceConfig.pendingSync is set. load replaces the list from parallel arrays
 * and clear drops it, so init or load must run again before tick, drawing or lookups.
 */
package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.RanchShop;
import app.geom.Rect2;
import app.geometry.Point;
import app.ui.game.motion.ViewportController;

public final class ItemLayer {

    private static ObjectList entries;
    private static int ITEM_HIT_RADIUS = 25;
    private static int ITEM_COL_STRIDE = 1200;
    private static int ITEM_COL_BASE_EVEN_X = 928;
    private static int ITEM_COL_BASE_ODD_X = 728;
    private static int ITEM_ROW_BASE_EVEN_Y = 320;
    private static int ITEM_ROW_BASE_ODD_Y = 830;
    /**
     * Guards the halving so repeated init calls shrink the constants only once; integer division
     * turns 25 into 12.
     */
    private static boolean initialized = false;


    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                ITEM_HIT_RADIUS /= 2;
                ITEM_COL_STRIDE /= 2;
                ITEM_COL_BASE_EVEN_X /= 2;
                ITEM_COL_BASE_ODD_X /= 2;
                ITEM_ROW_BASE_EVEN_Y /= 2;
                ITEM_ROW_BASE_ODD_Y /= 2;
            }
        }
        entries = new ObjectList();
    }

    public static void tick(int frame) {
        for (int i = 0; i < entries.getSize(); i++) {
            RanchShop e = (RanchShop) entries.get(i);
            if (e != null) e.update(frame);
        }
    }

    public static void updateItems(int layer, Point offset) {
        int count = entries.getSize();
        for (int i = 0; i < count; i++) {
            RanchShop e = (RanchShop) entries.get(i);
            if (e == null) continue;
            e.render(layer, offset);
        }
    }

    public static boolean isActive(int slotIndex) {
        int count = entries.getSize();
        RanchShop match = null;
        for (int i = 0; i < count; i++) {
            RanchShop e = (RanchShop) entries.get(i);
            if (e.getShopId() == slotIndex) {
                match = e;
                break;
            }
        }
        // An id that no entry has answers false.
        return match != null && match.isBusy();
    }


    public static RanchShop findItemAt(Point pos) {
        int n = entries.getSize();
        // Square of side twice the hit radius, centred on the point; the first entry in list order
        // whose contains accepts it wins.
        Rect2 cap = new Rect2(
                pos.x - ITEM_HIT_RADIUS, pos.y - ITEM_HIT_RADIUS,
                pos.x + ITEM_HIT_RADIUS, pos.y + ITEM_HIT_RADIUS);
        for (int i = 0; i < n; i++) {
            RanchShop e = (RanchShop) entries.get(i);
            if (e == null) continue;
            if (e.contains(cap)) return e;
        }
        return null;
    }

    /**
     * Even indices use the even bases, odd ones the odd bases, and each pair moves one stride
     * right: index 3 gives x 728 + 1200 = 1928, y 830.
     */
    public static Point getSlotPosition(int index) {
        Point pos = new Point();
        pos.x = (index % 2 == 0) ? ITEM_COL_BASE_EVEN_X : ITEM_COL_BASE_ODD_X;
        pos.y = (index % 2 == 0) ? ITEM_ROW_BASE_EVEN_Y : ITEM_ROW_BASE_ODD_Y;
        pos.x += ITEM_COL_STRIDE * (index / 2);
        return pos;
    }


    /**
     * slotIndices and ids are read in step, so ids must be at least as long; the viewport's
     * horizontal range is recomputed after the new entries exist.
     */
    public static void load(int[] slotIndices, int[] ids) {
        entries = new ObjectList(slotIndices.length);
        for (int i = 0; i < slotIndices.length; i++) {
            entries.add(new RanchShop(slotIndices[i], ids[i]));
        }
        ViewportController.updateXRange();
    }

    public static void clear() {
        entries = null;
    }
}
