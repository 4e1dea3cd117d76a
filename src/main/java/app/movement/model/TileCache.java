/*
 * Pairs the shared positions with a mask for each body, all left at 0 here, and a Timeline that is
 * stopped and rewound with seek(0).
 */
package app.movement.model;

import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class TileCache {
    public Vec2[] bodies;
    public int[] masks;
    public Timeline flags;
    public GameWorld level;

    public TileCache(Vec2[] positions, GameWorld owner) {
        this.bodies = positions;
        this.level = owner;
        this.masks = new int[this.bodies.length];
        this.flags = Timeline.load((short) 12861);
        this.flags.stopEffects();
        this.flags.seek(0);
    }
}
