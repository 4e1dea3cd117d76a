/*
 * Holds block layer positions for one world, with a per-layer count array, an enabled flag, a byte
 * limit, and a timeline loaded by its id and returned to its start.
 */
package app.camera.layers;

import app.battle.GameWorld;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class BlockLayers {
    public Vec2[] layers;
    private GameWorld map;
    public int[] counts;
    public boolean enabled;
    public int maxBytes;
    public Timeline buffer;

    public BlockLayers(Vec2[] layers, GameWorld map) {
        this.layers = layers;
        this.map = map;
        // One count per layer, all starting at zero.
        this.counts = new int[layers.length];
        this.enabled = true;
        this.maxBytes = 5242880;
        this.buffer = Timeline.load((short) 12891);
        // The timeline is reset and then rewound to position 0, the same order every layer holder
        // uses.
        this.buffer.reset();
        this.buffer.rewind(0);
    }
}
