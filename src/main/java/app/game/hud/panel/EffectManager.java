/*
 * Holds a list of RanchFlyer effects. init makes an empty list, and the first call also halves
 * radius when pendingSync is set. update refills the list whenever it is empty and GameData is
 * ready, then steps each flyer. relocate draws every flyer with the given frame and point, and
 * release drops the list, so init must come before the other calls.
 */
package app.game.hud.panel;

import app.collections.ObjectList;
import app.currency.tracking.ServiceConfig;
import app.game.ranch.GameData;
import app.game.ranch.RanchFlyer;
import app.geometry.Point;

public final class EffectManager {
    private static ObjectList effects;

    private static int radius;

    private static boolean radiusHalved;

    static {
        EffectManager.radius = 25;

        EffectManager.radiusHalved = false;
    }

    public static void init() {
        if (!radiusHalved) {
            radiusHalved = true;

            if (ServiceConfig.pendingSync) {
                radius /= 2;
            }
        }
        EffectManager.effects = new ObjectList();
    }

    public static void update(int delta) {
        if (GameData.ready) {
            if (EffectManager.effects.getSize() == 0) {
                // The count grows by 8 per lot id, capped at 64: lotId 3 gives 24 and lotId 8 or
                // more gives 64. lotId 0 gives none, so the refill is tried again on each update.
                int count = Math.min(64, GameData.ranch.lot.lotId * 8);

                for (int i = 0; i < count; i++) {
                    RanchFlyer flyer = new RanchFlyer(0);

                    EffectManager.effects.add(flyer);
                }
            }
        }

        for (int i = 0; i < EffectManager.effects.getSize(); i++) {
            RanchFlyer flyer = (RanchFlyer) EffectManager.effects.get(i);

            if (flyer != null) {
                flyer.step(delta);
            }
        }
    }

    public static void relocate(int frame, Point point) {
        int size = EffectManager.effects.getSize();

        for (int i = 0; i < size; i++) {
            RanchFlyer flyer = (RanchFlyer) EffectManager.effects.get(i);

            if (flyer != null) {
                flyer.draw(frame, point);
            }
        }
    }

    public static void release() {
        EffectManager.effects = null;
    }
}
