/*
 * Holds a ride's mutable data: position, next position, body size, velocity, facing, its place on
 * a track segment, and a phase flag. It mirrors RideState field for field, but most fields are
 * package-private. TrackSession and SessionStateBase hold it.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

public final class RideData {

    int facing = 1;

    GameWorld track;

    public Vec2 position;
    public Vec2 nextPosition;
    public Vec2 size;

    Vec2 velocity;

    PathTrack segment;
    int segmentIndex;
    int segmentOffset;

    private int maxSpeed;

    boolean loopTrack;

    public int phase = 0;

    public RideData(GameWorld track) {

        this.track = track;

        // Create pos
        this.position = new Vec2();
        this.nextPosition = new Vec2();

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
        // Multiplying by 64 before dividing by 33 keeps precision: 64*50000/33 is 96969. With
        // frameRate 16, 96969*16>>6 gives 24242.
        return 0x40 * maxSpeed / (42 - 9) * FrameTimer.frameRate >> 6;
    }

    /**
     * Changes only the index and offset and keeps the current segment. setSegment replaces all
     * three.
     */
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

        // Only phase 2 counts as finished; phases 0 and 1 are active.
        return phase != 2;

    }

}
