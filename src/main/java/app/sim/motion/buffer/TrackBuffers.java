/*
 * Keeps the cells and opens left, center and right lane tracks, each reset and rewound to 0. It
 * sets states[i] to 2 for each index whose bit is set in ActorState.trackFlags, else 0.
 */
package app.sim.motion.buffer;

import app.fx.tween.ActorState;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class TrackBuffers {
    public Vec2[] cells;
    public int[] states;
    public Track leftLane, centerLane, rightLane;

    public TrackBuffers(Vec2[] list) {
        this.cells = list;
        this.states = new int[list.length];

        this.leftLane = Track.load((short) 12865);
        this.centerLane = Track.load((short) 12866);
        this.rightLane = Track.load((short) 12867);

        this.leftLane.reset();
        this.centerLane.reset();
        this.rightLane.reset();

        this.leftLane.seek(0);
        this.centerLane.seek(0);
        this.rightLane.seek(0);

        for (int i = 0; i < this.cells.length; i++) {
            // The short cast zeroes the mask for indices 16 to 31, so those never get 2.
            if ((ActorState.trackFlags & (short) (1 << i)) != 0) {
                this.states[i] = 2;
            }
        }
    }
}
