/*
 * Holds a Vec2 cell array and an int state array exactly as passed in.
 */
package app.sim.motion.buffer;

import app.minigame.physics.Vec2;

public final class IndexedSlice {
    public Vec2[] cells;
    public int[] states;

    public IndexedSlice(Vec2[] list, int[] statuses) {
        this.cells = list;
        this.states = statuses;
    }
}
