/*
 * Holds a static pool of fish swimmers. update fills the pool when it is empty while the world
 * runs and moves each swimmer, and updateAt draws them against a point. init creates the list and
 * must come before the other methods, and release drops it.
 */
package app.scene.overlay;

import app.collections2.ObjectList;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.zoo.attraction.FishSwimmer;
import app.zoo.attraction.GameWorld;

public final class EffectPool {

    private static ObjectList effects;
    private static int detailRange = 25;
    private static boolean initialized = false;

    public static void init() {
        // The flag limits the paused halving to a single time, even though init can run again and
        // recreate the list each time.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.paused) {
                detailRange /= 2;
            }
        }
        effects = new ObjectList();
    }

    public static void update(int deltaTime) {
        if (GameWorld.running && effects.getSize() == 0) {
            // Adds eight swimmers per level index, capped at 64: index 0 gives none, index 5 gives
            // 40, and index 8 or more gives 64; a refill happens only once the list is empty.
            int targetCount = Math.min(64, GameWorld.zoo.zooState.levelIndex * 8);
            for (int i = 0; i < targetCount; i++) {
                FishSwimmer effect = new FishSwimmer(0);
                effects.add(effect);
            }
        }

        for (int i = 0; i < effects.getSize(); i++) {
            FishSwimmer effect = (FishSwimmer) effects.get(i);
            if (effect != null) {
                effect.move(deltaTime);
            }
        }
    }

    public static void updateAt(int deltaTime, Point2D point) {
        int size = effects.getSize();
        for (int i = 0; i < size; i++) {
            FishSwimmer effect = (FishSwimmer) effects.get(i);
            if (effect != null) {
                effect.draw(deltaTime, point);
            }
        }
    }

    public static void release() {
        effects = null;
    }
}
