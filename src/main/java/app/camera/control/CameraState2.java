/*
 * Shared mutable state for one moving body: position, velocity, size, and its place on a track as
 * a segment plus an offset. The movement modes read and write these fields directly each frame.
 * The controller attaches a track through setTrack before it switches to path mode. The state
 * field goes from 0 to 1 when a drop starts and to 2 once the body has fallen past the terrain.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class CameraState2 {
    public Vec2 pos;
    public Vec2 target;
    public Vec2 size;
    Vec2 velocity;
    /**
     * Facing flag read by path mode: 1 starts movement toward positive x, and any other value
     * toward negative x.
     */
    int scale;
    SequenceState track;
    int segment;
    int offset;
    GameWorld map;
    private int maxDist;
    boolean active;
    /**
     * DropMode sets 1 in start and 2 in update; only 2 makes isRunning return false.
     */
    public int state;

    public CameraState2(GameWorld map) {
        this.scale = 1;
        this.map = map;
        this.pos = new Vec2();
        this.target = new Vec2();
        this.size = new Vec2(983040, 655360);
        this.velocity = new Vec2();
        this.track = null;
        this.segment = 0;
        this.offset = 0;
        this.maxDist = 50000;
        this.active = true;
        this.state = 0;
    }

    public final int getSpeed() {
        // The shift binds looser than the products, so this is (maxDist*64/33*tickMs)/64; with
        // maxDist 50000 and a tickMs of 33 it gives 96969*33 >> 6 = 49999.
        return this.maxDist * 64 / 33 * FrameTimer.tickMs >> 6;
    }

    public final void setSegment(int newSegment, int newOffset) {
        this.segment = newSegment;
        this.offset = newOffset;
    }

    public final void setTrack(SequenceState newTrack, int newSegment, int newOffset) {
        this.track = newTrack;
        this.segment = newSegment;
        this.offset = newOffset;
    }

    public final void applyForce(Vec2 force) {
        // Overwrites target with the force's coordinates rather than adding to them.
        this.target.copyFrom(force);
    }

    // state 2 means the drop has left the visible area
    public final boolean isRunning() {
        if (this.state != 2) return true;
        return false;
    }
}
