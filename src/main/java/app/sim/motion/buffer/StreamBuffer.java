/*
 * Keeps the cells and collision world with a zeroed count per cell, starts enabled, and opens one
 * track buffer that is reset and rewound to its start.
 */
package app.sim.motion.buffer;

import app.flow.LevelWorld;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class StreamBuffer {
    public Vec2[] cells;
    private LevelWorld collision;
    public int[] counts;
    public boolean enabled;
    public int capacity;
    public Track buffer;

    public StreamBuffer(Vec2[] list, LevelWorld tmap) {
        this.cells = list;
        this.collision = tmap;
        this.counts = new int[list.length];

        this.enabled = true;
        // 5 * 1024 * 1024 is 5,242,880.
        this.capacity = 5 * 1024 * 1024;

        this.buffer = Track.load((short) 12891);
        this.buffer.reset();
        this.buffer.seek(0);
    }
}
