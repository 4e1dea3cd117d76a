/*
 * Wraps item layer positions for a world with one flag per layer, plus a timeline reset to its
 * start. A layer's flag is set to 1 when its bit is set in Progress.shownValue.
 */
package app.camera.layers;

import app.battle.GameWorld;
import app.game.play.Progress;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class ItemLayers {
    public Vec2[] layers;
    public int[] flags;
    private GameWorld map;
    public Timeline buffer;

    public ItemLayers(Vec2[] layers, GameWorld map) {
        this.layers = layers;
        this.flags = new int[layers.length];
        this.map = map;
        this.buffer = Timeline.load((short) 12859);
        this.buffer.reset();
        this.buffer.rewind(0);
        for (int i = 0, len = this.layers.length; i < len; ++i) {
            // The mask is cast to short, so layers 16 to 31 get a zero mask and are never flagged;
            // e.g. shownValue 5 sets bits 0 and 2, flagging layers 0 and 2.
            if (((short) (1 << i) & Progress.shownValue) != 0) {
                this.flags[i] = 1;
            }
        }
    }
}
