/*
 * Keeps the given entries and opens three edge tracks, each reset and rewound to position 0; dirty
 * starts false.
 */
package app.sim.motion.buffer;

import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class LaneBuffers {
    public Vec2[] entries;
    public Track leftEdge, topEdge, centerEdge;
    public boolean dirty;

    public LaneBuffers(Vec2[] list) {
        this.entries = list;

        this.leftEdge = Track.load((short) 12857);
        this.topEdge = Track.load((short) 12856);
        this.centerEdge = Track.load((short) 12858);

        this.leftEdge.reset();
        this.topEdge.reset();
        this.centerEdge.reset();

        // Seeking happens only after all three resets.
        this.leftEdge.seek(0);
        this.topEdge.seek(0);
        this.centerEdge.seek(0);

        this.dirty = false;
    }
}
