/*
 * Keeps the given position and index arrays by reference, without copying them.
 */
package app.movement.model;

import app.game.logic.state.Vec2;

public final class TileRef {
    public Vec2[] bodies;
    public int[] indices;

    public TileRef(Vec2[] positions, int[] flags) {
        this.bodies = positions;
        this.indices = flags;
    }
}
