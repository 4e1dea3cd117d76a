/*
 * Holds a list of ZooBuilding overlays that build creates from parallel id and index arrays.
 * update ticks each overlay, and updateAt draws the ones with a non-negative zoo index. init
 * leaves an empty list, so update and updateAt work before build runs. release drops the list, and
 * both methods then throw until init or build runs again.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.view.camera.motion.CameraPosition;
import app.zoo.attraction.ZooBuilding;

public final class OverlayLayer {

    private static ObjectList overlays;

    private static int iconSize = 0x19;
    private static int areaWidth = 0x4B0;
    private static int leftX = 0x35A;
    private static int topY = 0x292;
    private static int gapY = 0x15E;
    private static int areaHeight = 0x35C;
    
    private static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            // the layout constants are halved only once
            if (ServiceConfig.paused) {
                // Integer halving truncates, so iconSize 25 becomes 12 and areaWidth 1200 becomes
                // 600.
                iconSize /= 2;
                areaWidth /= 2;
                leftX /= 2;
                topY /= 2;
                gapY /= 2;
                areaHeight /= 2;
            }
        }
        overlays = new ObjectList();
    }

    public static void update(int delta) {
        // The size is re-read on each pass, so the loop follows the list's current length.
        for (int i = 0; i < overlays.getSize(); i++) {
            ZooBuilding overlay = (ZooBuilding) overlays.get(i);
            if (overlay != null) {
                overlay.update(delta);
            }
        }
    }

    public static void updateAt(int layer, Point2D camPos) {
        int count = overlays.getSize();
        for (int i = 0; i < count; i++) {
            ZooBuilding overlay = (ZooBuilding) overlays.get(i);
            // Overlays whose zoo index is negative still update but are skipped when drawing.
            if (overlay != null && overlay.getZooIndex() >= 0) {
                overlay.draw(layer, camPos);
            }
        }
    }

    public static void build(int[] ids, int[] indices) {
        // Replaces any earlier list, so its capacity matches this build. indices must be at least
        // as long as ids or the loop throws, and the camera is recentred after every build.
        overlays = new ObjectList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            overlays.add(new ZooBuilding(ids[i], indices[i]));
        }
        CameraPosition.centerOnBottom();
    }

    public static void release() {
        overlays = null;
    }
}
