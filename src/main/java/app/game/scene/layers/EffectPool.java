/*
 * Keeps a static pool of effects that is filled on demand. Each update animates the effects, and
 * setPosition renders them at a given slot and point. init must run before update or setPosition,
 * because release drops the pool and only init creates a new one.
 */
package app.game.scene.layers;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.zoo.building.Config;
import app.zoo.building.Effect;

public final class EffectPool {
    private static ObjectList pool;
    private static int maxCount = 25;
    private static boolean initialized = false;

    /**
     * Only the first call halves maxCount, and only when a sync is pending. Every call starts a
     * new, empty pool.
     */
    public static void init() {
        if(!initialized) {
            initialized = true;
            if(ServiceConfig.pendingSync) {
                maxCount /= 2;
            }
        }

        pool = new ObjectList();
    }

    public static void update(int delta) {

        // The pool is filled only when the configuration is loaded and the pool is empty. For
        // example, lotId 3 gives 24 effects, and lotId 10 or more is capped at 64. A lotId of 0
        // adds none, so the fill is tried again on every update.
        if(Config.isLoaded && pool.getSize() == 0) {
            int count = Math.min(64, Config.zoo.lot.lotId * 8);

            for(int index = 0; index < count; ++index) {
                Effect effect = new Effect(0);
                pool.add(effect);
            }
        }

        for(int index = 0; index < pool.getSize(); ++index) {
            Effect effect = (Effect)pool.get(index);
            if(effect != null) {
                effect.animate(delta);
            }
        }

    }

    /**
     * Passes the same slot and point to every effect in the pool; skipping null entries.
     */
    public static void setPosition(int slot, Point point) {
        int size = pool.getSize();

        for(int index = 0; index < size; ++index) {
            Effect effect = (Effect)pool.get(index);
            if(effect != null) {
                effect.render(slot, point);
            }
        }

    }

    public static void release() {
        pool = null;
    }
}
