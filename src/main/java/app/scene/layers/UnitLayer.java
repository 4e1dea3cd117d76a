/*
 * Holds the list of unit spots loaded from parallel id and slot arrays, and updates and draws each
 * spot on every call. unitAt returns the first spot, in list order, that overlaps a square of
 * margin around the point. positionOf maps a slot index to layout coordinates. isFinishedFor
 * reports whether the first spot with a given shop index is finished. The layout metrics are
 * halved once, on the first init, when tutorialDone is set.
 */
package app.scene.layers;

import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import ItemList.ObjectList;
import app.game.view.map.scroll.ScrollController;
import app.geom2.Vector2i;
import app.zoo.lot.ZooShopSpot;

public final class UnitLayer {

    private static ObjectList units;

    private static int margin = 25;

    private static int stride = 1200;

    private static int evenX = 928;

    private static int oddX = 728;

    private static int evenY = 320;

    private static int oddY = 830;

    private static boolean initialized = false;

    public static ZooShopSpot unitAt(Vector2i pos) {
        int count = units.getSize();
        // The square spans pos plus or minus margin on each axis: 25 by default, or 12 after
        // halving.
        Rect2 rect = new Rect2(pos.x - margin, pos.y - margin, pos.x + margin, pos.y + margin);

        for (int i = 0; i < count; i++) {
            ZooShopSpot spot = (ZooShopSpot) units.get(i);
            if (spot != null && spot.overlaps(rect)) {
                return spot;
            }
        }

        return null;
    }

    /**
     * With full metrics, slot 3 is odd, giving (728, 830) plus one stride, so (1928, 830). Slot 4
     * is even, giving (928 + 2400, 320), so (3328, 320). After halving, slot 3 gives (964, 415).
     */
    public static Vector2i positionOf(int i) {
        // Even and odd slots alternate between two spots; each pair moves one stride to the right
        Vector2i pos = new Vector2i();
        pos.x = i % 2 == 0 ? evenX : oddX;
        pos.y = i % 2 == 0 ? evenY : oddY;
        pos.x += stride * (i / 2);
        return pos;
    }

    public static void init() {
        // Metrics are halved only once, when the flag is set
        if (!initialized) {
            // The flag is set before tutorialDone is checked, so the metrics are halved at most
            // once, even across repeated init calls.
            initialized = true;
            if (ServerConfig.tutorialDone) {
                margin /= 2;
                stride /= 2;
                evenX /= 2;
                oddX /= 2;
                evenY /= 2;
                oddY /= 2;
            }
        }

        units = new ObjectList();
    }

    public static void updateUnits(int time) {
        for (int i = 0; i < units.getSize(); i++) {
            ZooShopSpot spot = (ZooShopSpot) units.get(i);
            if (spot != null) {
                spot.update(time);
            }
        }
    }

    public static void drawUnits(int layer, Vector2i pos) {
        int count = units.getSize();

        for (int i = 0; i < count; i++) {
            ZooShopSpot spot = (ZooShopSpot) units.get(i);
            if (spot != null) {
                spot.onTouch(layer, pos);
            }
        }
    }

    public static void loadUnits(int[] types, int[] slots) {
        // A new list sized to the input replaces the old one, then the scroll view is recentered
        // vertically.
        units = new ObjectList(types.length);

        for (int i = 0; i < types.length; i++) {
            units.add(new ZooShopSpot(types[i], slots[i]));
        }

        ScrollController.centerVertically();
    }

    /**
     * Returns false when no spot's shop index equals id; otherwise it returns the finished state
     * of the first match only.
     */
    public static boolean isFinishedFor(int id) {
        ZooShopSpot match = null;
        int count = units.getSize();

        for (int i = 0; i < count; i++) {
            ZooShopSpot spot = (ZooShopSpot) units.get(i);
            if (spot.getShopIndex() == id) {
                match = spot;
                break;
            }
        }

        return match != null && match.isFinished();
    }

    public static void release() {
        units = null;
    }
}
