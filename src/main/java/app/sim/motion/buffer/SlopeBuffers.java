/*
 * Keeps the cells and collision world and opens the main lane track, reset and rewound to 0. It
 * sets states[i] to 1 for each index whose bit is set in ActorState.slopeFlags; the rest stay 0.
 */
package app.sim.motion.buffer;

import app.flow.LevelWorld;
import app.fx.tween.ActorState;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class SlopeBuffers {
    public Vec2[] cells;
    public int[] states;
    private LevelWorld collision;
    public Track mainLane;

    public SlopeBuffers(Vec2[] list, LevelWorld tmap) {
        this.cells = list;
        this.states = new int[list.length];
        this.collision = tmap;

        this.mainLane = Track.load((short) 12859);
        this.mainLane.reset();

        this.mainLane.seek(0);

        for (int i = 0, len = this.cells.length; i < len; i++) {
            if ((ActorState.slopeFlags & (short) (1 << i)) != 0) {
                this.states[i] = 1;
            }
        }
    }
}
