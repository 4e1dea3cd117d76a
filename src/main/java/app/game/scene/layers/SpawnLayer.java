/*
 * Holds the ZooShop list built from config pairs, forwards update and draw to each shop, and
 * answers lookups by id, by point and by index. load replaces the list and calls
 * CameraScroller.alignBottom. As in the other layers, the layout values are halved once when
 * ServiceConfig.pendingSync is set at the first init.
 */
package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.view.scroll.CameraScroller;
import app.zoo.building.ZooShop;

public final class SpawnLayer {
    private static ObjectList spawns;

    private static int margin = 25;
    private static boolean scaled = false;
    private static int cellWidth = 1200;
    private static int originX = 928;
    private static int originY = 728;
    private static int gapY = 320;
    private static int gapX = 830;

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
        spawns = new ObjectList();
    }

    public static void update(int delta) {
        for (int i = 0; i < spawns.getSize(); i++) {
            ZooShop s = (ZooShop) spawns.get(i);
            if (s != null) {
                s.update(delta);
            }
        }
    }

    public static void release() {
        spawns = null;
    }

    public static void load(int[] types, int[] variants) {
        spawns = new ObjectList(types.length);
        for (int i = 0; i < types.length; i++) {
            ZooShop s = new ZooShop(types[i], variants[i]);
            spawns.add(s);
        }
        CameraScroller.alignBottom();
    }

    public static void draw(int pass, Point camOrigin) {
        int count = spawns.getSize();
        for (int i = 0; i < count; i++) {
            ZooShop s = (ZooShop) spawns.get(i);
            if (s != null) {
                s.render(pass, camOrigin);
            }
        }
    }

    /**
     * Returns the isFinished state of the first shop whose getShopId equals type, and false if
     * none matches.
     */
    public static boolean isActive(int type) {
        int count = spawns.getSize();
        ZooShop s = null;
        for (int i = 0; i < count; i++) {
            ZooShop c = (ZooShop) spawns.get(i);
            if (c.getShopId() == type) {
                s = c;
                break;
            }
        }
        return s != null && s.isFinished();
    }

    public static ZooShop findSpawnAt(Point p) {
        int count = spawns.getSize();
        // Square of side 2 * margin around p; the first shop in list order that intersects it
        // wins, or null if none does.
        Rect2 hitbox = new Rect2(p.x - margin, p.y - margin, p.x + margin, p.y + margin);
        ZooShop found = null;
        for (int i = 0; i < count; i++) {
            ZooShop s = (ZooShop) spawns.get(i);
            if (s != null && s.intersects(hitbox)) {
                found = s;
                break;
            }
        }
        return found;
    }

    /**
     * Even indexes take originX and gapY, odd ones take originY and gapX, and each pair of indexes
     * moves right by cellWidth. Unhalved, index 3 gives (728 + 1200, 830) = (1928, 830).
     */
    public static Point positionOf(int index) {
        Point p = new Point();
        p.x = (index % 2 == 0) ? originX : originY;
        p.y = (index % 2 == 0) ? gapY : gapX;
        p.x += cellWidth * (index / 2);
        return p;
    }
}
