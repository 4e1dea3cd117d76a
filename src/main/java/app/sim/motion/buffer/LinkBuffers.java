/*
 * Keeps the cells and collision world, gives each cell a count starting at 0, and opens one track
 * buffer that is reset and rewound to its start.
 */
package app.sim.motion.buffer;

import app.flow.LevelWorld;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class LinkBuffers {
    public Vec2[] cells;
    public LevelWorld collision;
    public int[] counts;
    public Track buffer;

    public LinkBuffers(Vec2[] list, LevelWorld tmap) {
        this.cells = list;
        this.collision = tmap;
        this.counts = new int[list.length];

        this.buffer = Track.load((short) 12861);
        this.buffer.reset();
        this.buffer.seek(0);
    }
}
