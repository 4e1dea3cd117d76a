/*
 * Places a decorative bubble at a random position and opacity; StageController.start calls it once
 * per bubble, and the screen calls it again whenever that bubble's animation finishes.
 */
package game.level.objects;

import app.animation.SpritePlayer;
import app.economy.CommandQueue;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;

/** Decorative bubble sprites, placed at random and respawned when done. */
public final class BubbleSprites {

    public static SpritePlayer[] bubbles;

    public static void respawn(int i) {
        bubbles[i].setPosition(MersenneTwister.nextIntInRange(0, 1280),
                MersenneTwister.nextIntInRange(376, 752));
        bubbles[i].setOpacity(MersenneTwister.nextIntInRange(0, 250));
        int v = MersenneTwister.nextIntInRange(0, 4);
        // Only a roll of 0 reserves the command slot, so most respawns reserve nothing.
        if (v == 0) CommandQueue.reserveSlot(1262, ServiceConfig.levelLow / 2);
    }
}
