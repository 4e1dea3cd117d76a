/*
 * Holds ZooShop tiles built from parallel arrays and runs hit tests, per-tick advancing, layered
 * drawing and an activity lookup by zoo index over them. positionOf separately maps a slot index
 * to layout coordinates, using the constants whether or not they were halved. init gives an empty
 * list, build replaces it, and release nulls it, after which every method that uses the list
 * throws.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.collision.Rect2;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.view.camera.motion.CameraPosition;
import app.zoo.attraction.ZooShop;

public final class TileLayer {

    private static ObjectList tiles;

    private static int tileSize = 0x19;
    private static int tileStepX = 0x4B0;
    private static int evenX = 0x3A0;
    private static int oddX = 0x2D8;
    private static int evenY = 0x140;
    private static int oddY = 0x33E;
    
    private static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            // the layout constants are halved only once
            if (ServiceConfig.paused) {
                tileSize /= 2;
                tileStepX /= 2;
                evenX /= 2;
                oddX /= 2;
                evenY /= 2;
                oddY /= 2;
            }
        }
        tiles = new ObjectList();
    }

    public static ZooShop tileAt(Point2D pos) {
        int count = tiles.getSize();
        // A square reaching tileSize on each side of pos. The first tile in list order that
        // overlaps it wins; null comes back when none does or the list is empty.
        Rect2 probe = new Rect2(pos.x - tileSize, pos.y - tileSize,
                pos.x + tileSize, pos.y + tileSize);
        for (int i = 0; i < count; i++) {
            ZooShop tile = (ZooShop) tiles.get(i);
            if (tile != null && tile.overlaps(probe)) {
                return tile;
            }
        }
        return null;
    }

    public static Point2D positionOf(int index) {
        // even and odd indices alternate between two spots, each pair one step further right
        Point2D result = new Point2D();
        result.x = (index % 2 == 0) ? evenX : oddX;
        result.y = (index % 2 == 0) ? evenY : oddY;
        // Unhalved, index 3 gives x = 728 + 1200 * 1 = 1928 and y = 830, while index 4 gives x =
        // 928 + 2400 = 3328 and y = 320. A negative odd index takes the odd spot with no step,
        // since -1 / 2 is 0.
        result.x += tileStepX * (index / 2);
        return result;
    }

    public static void update(int delta) {
        for (int i = 0; i < tiles.getSize(); i++) {
            ZooShop tile = (ZooShop) tiles.get(i);
            if (tile != null) {
                tile.advance(delta);
            }
        }
    }

    public static void updateAt(int layer, Point2D camPos) {
        int count = tiles.getSize();
        for (int i = 0; i < count; i++) {
            ZooShop tile = (ZooShop) tiles.get(i);
            if (tile != null) {
                tile.draw(layer, camPos);
            }
        }
    }

    public static void build(int[] ids, int[] indices) {
        // Replaces the list. indices must be at least as long as ids, and the camera is recentred
        // once all tiles are added.
        tiles = new ObjectList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            tiles.add(new ZooShop(ids[i], indices[i]));
        }
        CameraPosition.centerOnBottom();
    }

    /**
     * True only if the first tile whose zoo index equals id reports its shop active; later tiles
     * with the same index are never checked, and an empty list gives false.
     */
    public static boolean isWalkable(int id) {
        int count = tiles.getSize();
        ZooShop match = null;
        for (int i = 0; i < count; i++) {
            ZooShop tile = (ZooShop) tiles.get(i);
            if (tile.getZooIndex() == id) {
                match = tile;
                break;
            }
        }
        return match != null && match.isShopActive();
    }

    public static void release() {
        tiles = null;
    }
}
