/*
 * Holds the shop icons built from config pairs and forwards update and draw to them. load replaces
 * the whole list, and draw skips icons whose shop id is negative. init must run before update or
 * draw.
 */
package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.view.scroll.CameraScroller;
import app.zoo.building.ZooShopIcon;

public final class ItemLayer {
    private static ObjectList entities;

    private static int margin = 25;
    private static boolean scaled = false;
    private static int cellWidth = 1200;
    private static int originX = 858;
    private static int originY = 658;
    private static int gapY = 350;
    private static int gapX = 860;

    /**
     * The scaled flag survives later init calls, so the halving happens at most once per run, with
     * integer division: margin 25 becomes 12.
     */
    public static void init() {
        // halve the layout values once when the flag is set
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                margin /= 2;
                cellWidth /= 2;
                originX /= 2;
                originY /= 2;
                gapY /= 2;
                gapX /= 2;
            }
        }
        entities = new ObjectList();
    }

    public static void update(int delta) {
        for (int i = 0; i < entities.getSize(); i++) {
            ZooShopIcon e = (ZooShopIcon) entities.get(i);
            if (e != null) {
                e.update(delta);
            }
        }
    }

    public static void release() {
        entities = null;
    }

    /**
     * types and slots are read pairwise by index, so slots must be at least as long as types.
     * CameraScroller.alignBottom runs after the list is replaced.
     */
    public static void load(int[] types, int[] slots) {
        entities = new ObjectList(types.length);
        for (int i = 0; i < types.length; i++) {
            ZooShopIcon e = new ZooShopIcon(types[i], slots[i]);
            entities.add(e);
        }
        CameraScroller.alignBottom();
    }

    public static void draw(int pass, Point camOrigin) {
        int count = entities.getSize();
        for (int i = 0; i < count; i++) {
            ZooShopIcon e = (ZooShopIcon) entities.get(i);
            if (e != null && e.getShopId() >= 0) {
                e.render(pass, camOrigin);
            }
        }
    }
}
