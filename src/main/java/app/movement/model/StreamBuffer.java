/*
 * Holds a count for each body, all zero at the start, next to the shared positions, with enabled
 * set true, limit set to 5242880 and a Timeline stopped and rewound with seek(0).
 */
package app.movement.model;

import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class StreamBuffer {
    public Vec2[] bodies;
    public Timeline buffer;
    private GameWorld level;
    public int[] counts;
    public int limit;
    public boolean enabled;

    public StreamBuffer(Vec2[] positions, GameWorld owner) {
        this.bodies = positions;
        this.level = owner;
        this.counts = new int[this.bodies.length];
        this.enabled = true;
        this.limit = 5242880;
        this.buffer = Timeline.load((short) 12891);
        this.buffer.stopEffects();
        this.buffer.seek(0);
    }
}
