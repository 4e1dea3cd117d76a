/*
 * Keeps a static list of WallSprite objects laid out in two staggered rows, and passes ticks,
 * touches, visibility and per-id commands on to them. init must run first: it creates the list and
 * the shared point that positionFor returns. On its first call only, init also halves every
 * spacing value and the hit radius when ServerConfig.tutorialDone is set. load then rebuilds the
 * list from parallel id and sprite arrays and sets startPos from the slot after the last one. The
 * three find methods test a square around a point against each sprite and return the first match
 * in list order.
 */
package app.scene.layers;

import ItemList.ObjectList;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.view.map.scroll.ScrollController;
import app.geom2.Vector2i;
import app.zoo.lot.WallSprite;

public final class ZooLayoutManager {

    private static int startPos;
    private static Vector2i tmpPoint;
    private static ObjectList objects;
    private static boolean visible;
    /**
     * Half the side of the square used by the find methods; 25 by default, 12 after init halves it
     * with integer division.
     */
    private static int hitRadius = 25;

    /**
     * Horizontal step between column pairs; even ids use the evenColumn values and odd ids the
     * oddColumn values, so two consecutive ids share one step.
     */
    private static int columnSpacing = 0x4b0;
    private static int evenColumnX = 0x134;
    private static int oddColumnX = 0x6c;
    private static int evenColumnY = 0x96;
    private static int oddColumnY = 0x294;
    private static boolean initialized = false;

    public static int getStartPos() {
        return startPos;
    }

    /**
     * Linear scan that returns the first sprite whose getId equals idx, or null when none does;
     * the per-id methods below look sprites up through it, not by list position.
     */
    private static WallSprite getObject(int idx) {
        int count = objects.getSize();
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj.getId() == idx) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Writes into the one shared tmpPoint and returns it, so each call overwrites the previous
     * result. Example with unhalved values: idx 3 is odd, giving x = 108 + 1200 * 1 = 1308 and y =
     * 660; idx 4 gives x = 308 + 1200 * 2 = 2708 and y = 150.
     */
    public static Vector2i positionFor(int idx) {
        tmpPoint.x = (idx % 2 == 0) ? evenColumnX : oddColumnX;
        tmpPoint.y = (idx % 2 == 0) ? evenColumnY : oddColumnY;
        tmpPoint.x += columnSpacing * (idx / 2);

        return tmpPoint;
    }

    public static void init() {
        // The flag makes the halving happen once per process even if init is called again, while
        // the list and point below are recreated on every call.
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                hitRadius /= 2;
                columnSpacing /= 2;
                evenColumnX /= 2;
                oddColumnX /= 2;
                evenColumnY /= 2;
                oddColumnY /= 2;
            }
        }

        objects = new ObjectList();
        tmpPoint = new Vector2i();
        visible = false;
    }

    public static void updateAll(int dt) {
        // The size is read again on every pass rather than cached.
        for (int i = 0; i < objects.getSize(); i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null) {
                obj.tick(dt);
            }
        }
    }

    public static void setObjectState(int idx, int state) {
        WallSprite obj = getObject(idx);
        obj.setState(state);
    }

    public static void setObjectRange(int idx, int value, int max) {
        WallSprite obj = getObject(idx);
        obj.setRange(value, max);
    }

    public static void updateAllAt(int mode, Vector2i pos) {
        int count = objects.getSize();
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null) {
                obj.onTouch(mode, pos);
            }
        }
    }

    public static void setVisible(boolean state) {
        visible = state;
        int count = objects.getSize();
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null) {
                obj.setVisible(visible);
            }
        }
    }

    public static void load(int[] ids, int[] sprites) {
        // Replaces any earlier list; sprites must have at least ids.length entries because both
        // arrays are read with the same index.
        objects = new ObjectList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            objects.add(new WallSprite(ids[i], sprites[i]));
        }
        ScrollController.centerVertically();

        int size = objects.getSize();
        if (size > 0) {
            // Uses index size, one past the last loaded sprite: with 3 sprites this is slot 3, so
            // startPos is 1308 with unhalved values.
            Vector2i pos = positionFor(size);
            startPos = pos.x;
        } else {
            startPos = 0;
        }

        ScrollController.centerVertically();
    }

    public static boolean isIdle(int idx) {
        return getObject(idx).isReady();
    }

    public static boolean checkState(int idx, int state) {
        return getObject(idx).isInState(state);
    }

    public static WallSprite findObjectAt(Vector2i pos) {
        int count = objects.getSize();
        // Square from pos minus hitRadius to pos plus hitRadius on both axes, 50 units wide by
        // default.
        Rect2 rect = new Rect2(
                pos.x - hitRadius,
                pos.y - hitRadius,
                pos.x + hitRadius,
                pos.y + hitRadius);
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null && obj.intersects(rect)) {
                return obj;
            }
        }
        return null;
    }

    public static void clear() {
        // After this the list is null, so init or load has to run before any other method here is
        // used again.
        objects = null;
    }

    public static WallSprite findObjectNear(Vector2i pos) {
        int count = objects.getSize();
        // Same square as findObjectAt; only the WallSprite test differs, overlaps here and
        // contains in findObjectAround.
        Rect2 rect = new Rect2(
                pos.x - hitRadius,
                pos.y - hitRadius,
                pos.x + hitRadius,
                pos.y + hitRadius);
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null && obj.overlaps(rect)) {
                return obj;
            }
        }
        return null;
    }

    public static void collectObject(int idx) {
        getObject(idx).collect();
    }

    public static WallSprite findObjectAround(Vector2i pos) {
        int count = objects.getSize();
        Rect2 rect = new Rect2(
                pos.x - hitRadius,
                pos.y - hitRadius,
                pos.x + hitRadius,
                pos.y + hitRadius);
        for (int i = 0; i < count; i++) {
            WallSprite obj = (WallSprite) objects.get(i);
            if (obj != null && obj.contains(rect)) {
                return obj;
            }
        }
        return null;
    }

    public static void tapObject(int idx) {
        getObject(idx).tap();
    }
}
