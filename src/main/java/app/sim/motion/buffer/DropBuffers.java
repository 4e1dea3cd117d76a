/*
 * Holds the given cells and collision world and opens a track buffer rewound to its start. It sets
 * flags[i] to 1 for each index whose bit is set in ActorState.dropFlags.
 */
package app.sim.motion.buffer;

import app.flow.LevelWorld;
import app.fx.tween.ActorState;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class DropBuffers {
    public Vec2[] cells;
    public LevelWorld collision;
    public int[] flags;

    public Track buffer;

    public DropBuffers(Vec2[] list, LevelWorld tmap) {
        this.cells = list;
        this.collision = tmap;
        this.flags = new int[list.length];

        this.buffer = Track.load((short) 12863);
        this.buffer.reset();
        this.buffer.seek(0);

        for (int i = 0, len = this.cells.length; i < len; i++) {
            // The short cast zeroes the mask for indices 16 to 31, so those stay unflagged.
            if ((ActorState.dropFlags & (short) (1 << i)) != 0) {
                this.flags[i] = 1;
            }
        }
    }

}
