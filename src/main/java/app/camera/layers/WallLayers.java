/*
 * Holds wall layer positions for a world, with one count per layer, all zero at start, and a
 * timeline loaded by id, reset and rewound to position 0.
 */
package app.camera.layers;

import app.battle.GameWorld;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class WallLayers {
    public Vec2[] layers;
    public GameWorld map;
    public int[] counts;
    public Timeline buffer;

    public WallLayers(Vec2[] layers, GameWorld map) {
        this.layers = layers;
        this.map = map;
        this.counts = new int[layers.length];
        this.buffer = Timeline.load((short) 12861);
        this.buffer.reset();
        this.buffer.rewind(0);
    }
}
