/*
 * Scatters one background sprite from bank at a random spot and speed. LevelController fills bank,
 * and LevelScreen calls this again when a sprite's animation ends.
 */
package app.level.view;

import app.core.state.ActionQueue;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.media.Sprite;

public final class Sprites {
    public static Sprite[] bank;

    public static void placeRandom(int index) {
        bank[index].setPosition(
                MersenneRandom.nextRange(0, 1280),
                MersenneRandom.nextRange(270, 540)
        );
        bank[index].setAnimationSpeed(MersenneRandom.nextRange(0, 250));
        // When the draw returns 0, also queues action 1262 for half the default duration.
        if (MersenneRandom.nextRange(0, 4) == 0) {
            ActionQueue.registerId(1262, ServerConfig.defaultDuration / 2);
        }
    }
}
