/*
 * Holds tile layer positions for a world, with a timeline reset to its start and one flag per
 * layer. A flag is set to 1 where Progress.rankShown has that layer's bit.
 */
package app.camera.layers;

import app.battle.GameWorld;
import app.game.play.Progress;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class TileLayers {
    public Vec2[] layers;
    public GameWorld map;
    public int[] flags;
    public Timeline buffer;

    public TileLayers(Vec2[] layers, GameWorld map) {
        this.layers = layers;
        this.map = map;
        this.flags = new int[layers.length];
        this.buffer = Timeline.load((short) 12863);
        this.buffer.reset();
        this.buffer.rewind(0);
        for (int i = 0; i < this.layers.length; ++i) {
            // Bit i of rankShown, masked through a short, flags layer i; e.g. a rankShown of 4
            // flags only layer 2.
            if (((short) (1 << i) & Progress.rankShown) != 0) {
                this.flags[i] = 1;
            }
        }
    }
}
