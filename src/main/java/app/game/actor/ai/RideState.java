/*
 * Holds the mutable data that the StateMachine states share for one ride: position, next position,
 * body size, velocity, facing, rail segment and phase. FallState sets phase to 1 on entry and to 2
 * once the ride drops below the map.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

public final class RideState {

    public int facing = 1;

    public GameWorld track;

    public Vec2 position;
    public Vec2 nextPosition;
    public Vec2 size;

    public Vec2 velocity;

    public PathTrack segment;
    public int segmentIndex;
    public int segmentOffset;

    private int maxSpeed;

    public boolean loopTrack;

    public int phase = 0;

    public RideState(GameWorld track) {

        this.track = track;

        // Create pos
        this.position = new Vec2();
        this.nextPosition = new Vec2();

        // Width and height are 15 × 65536 and 10 × 65536. The states take size.vecX >> 1 as the
        // half width and subtract size.vecY to reach the top edge.
        this.size = new Vec2(983040, 655360);

        // Create velocity
        this.velocity = new Vec2();

        // No segment yet
        this.segment = null;
        this.segmentIndex = 0;
        this.segmentOffset = 0;

        this.maxSpeed = 20 * 2500;

        this.loopTrack = true;
    }

    /**
     * Speed scaled by the frame rate
     *
     * @return the speed for this frame
     */
    public final int getSpeed() {
        // Computed as (64*maxSpeed/33*frameRate)>>6, which is 96969 per unit of frame rate before
        // the shift, so frameRate 16 yields 24242.
        return 0x40 * maxSpeed / (42 - 9) * FrameTimer.frameRate >> 6;
    }

    public final void setSegmentPosition(int index, int offset) {
        this.segmentIndex = index;
        this.segmentOffset = offset;
    }

    public final void setSegment(PathTrack terrain, int index, int offset) {

        this.segment = terrain;
        this.segmentIndex = index;
        this.segmentOffset = offset;

    }

    public final void setNextPosition(Vec2 pos) {

        this.nextPosition.copyFrom(pos);

    }

    public final boolean isActive() {

        return phase != 2;

    }

}
