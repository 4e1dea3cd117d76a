/*
 * Scatters ambient actors at random positions across x 0..640 and y 160..320 with a random start
 * frame, and sometimes schedules cue 1262 at half ServiceConfig.defaultDelay; Stage calls
 * placeSprite again whenever an actor's frames finish.
 */
package app.game.stage.scene;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.sprite.AnimatedActor;

public final class Effects {
    public static AnimatedActor[] sprites;

    public static void placeSprite(int index) {
        sprites[index].setWorldPos(MersenneTwister.nextRange(0, 640), MersenneTwister.nextRange(160, 320));
        sprites[index].setFrameIndex(MersenneTwister.nextRange(0, 250));
        if (MersenneTwister.nextRange(0, 4) == 0) {
            ActionQueue.scheduleSlot(1262, ServiceConfig.defaultDelay / 2);
        }

    }
}
