/*
 * Keeps the list of shop views built from parallel id and lifespan arrays, updates each non-null
 * view every frame and draws those whose shop id is not negative. Its geometry constants are
 * halved once, on the first init, when ServiceConfig.pendingSync is set. clear drops the list, so
 * init or load must run again before tick or drawing.
 */
package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.RanchShopView;
import app.geometry.Point;
import app.ui.game.motion.ViewportController;

public final class SpriteLayer {

    private static ObjectList entries;
    private static int ENTITY_HIT_RADIUS = 25;
    private static int ENTITY_SLOT_STRIDE_X = 1200;
    private static int ENTITY_SLOT_BASE_X_ODD = 858;
    private static int ENTITY_SLOT_BASE_X_EVEN = 658;
    private static int ENTITY_SLOT_BASE_Y_ODD = 350;
    private static int ENTITY_SLOT_BASE_Y_EVEN = 860;
    private static boolean initialized = false;


    public static void init() {
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                ENTITY_HIT_RADIUS /= 2;
                ENTITY_SLOT_STRIDE_X /= 2;
                ENTITY_SLOT_BASE_X_ODD /= 2;
                ENTITY_SLOT_BASE_X_EVEN /= 2;
                ENTITY_SLOT_BASE_Y_ODD /= 2;
                ENTITY_SLOT_BASE_Y_EVEN /= 2;
            }
        }
        entries = new ObjectList();
    }

    public static void tick(int frame) {
        for (int i = 0; i < entries.getSize(); i++) {
            RanchShopView e = (RanchShopView) entries.get(i);
            if (e != null) e.update(frame);
        }
    }

    public static void updateEntries(int layer, Point offset) {
        int count = entries.getSize();
        for (int i = 0; i < count; i++) {
            RanchShopView e = (RanchShopView) entries.get(i);
            if (e == null) continue;
            // A view with a negative shop id stays in the list and is still updated by tick, but
            // render is never called for it in any layer pass.
            if (e.getShopId() < 0) continue;
            e.render(layer, offset);
        }
    }


    public static void load(int[] ids, int[] lifespans) {
        entries = new ObjectList(ids.length);
        for (int i = 0; i < ids.length; i++) {
            // ids and lifespans are read in step, so lifespans must be at least as long; the
            // viewport's horizontal range is recomputed once all views exist.
            entries.add(new RanchShopView(ids[i], lifespans[i]));
        }
        ViewportController.updateXRange();
    }

    public static void clear() {
        entries = null;
    }
}
