/*
 * Keeps a pool of OverlayItem objects. update fills the pool whenever it is empty and the game is
 * running, then ticks every item, and reposition passes an index and position to every item. init
 * must run first, and release nulls the pool, so update fails until the next init.
 */
package app.scene.layers;

import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.zoo.lot.Game;
import app.zoo.lot.OverlayItem;
import ItemList.ObjectList;

public final class OverlayManager {
    private static ObjectList pool;
    private static int scale = 25;
    private static boolean initialized;

    public static void init() {
        if (!initialized) {
            initialized = true;
            if(ServerConfig.tutorialDone){
                // The initialized guard makes the halving happen once, 25 to 12.
                scale /= 2;
            }
        }
        pool = new ObjectList();
    }

    public static void update(int delta) {
        if (Game.running && pool.getSize() == 0) {
            // The pool holds 8 items per stage, capped at 64: stage 3 gives 24, and stage 10 gives
            // 64. Stage 0 adds nothing, so the refill is tried again on each update.
            int itemCount = Math.min(64, Game.gameData.progress.stage * 8);
            for(int i = 0; i < itemCount; ++i) {
                OverlayItem item = new OverlayItem(0);
                pool.add(item);
            }
        }
        for(int i = 0; i < pool.getSize(); ++i) {
            OverlayItem item = (OverlayItem)pool.get(i);
            if (item != null) {
                item.update(delta);
            }
        }
    }

    public static void reposition(int itemIndex, Vector2i pos) {
        int count = pool.getSize();
        for(int i = 0; i < count; ++i) {
            OverlayItem item = (OverlayItem)pool.get(i);
            if (item != null) {
                item.reposition(itemIndex, pos);
            }
        }
    }

    public static void release() {
        pool = null;
    }
}
