package app.platformer.player;

import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

/**
 * Shared data model for a controllable unit.
 *
 * <p>Carries the state that the controller and view need: position, velocity,
 * reference point, target and movement parameters.
 */
public final class UnitModel {

    /** Direction value, initially 1. */
    int dir = 1;

    /** Level world reference. */
    LevelWorld owner;

    /** World-space velocity. */
    public Vec2 velocity;

    /** Current world-space position. */
    public Vec2 position;

    /** Reference point, initialised to (983040, 655360). */
    public Vec2 origin;

    /** Temporary working vector. */
    Vec2 tempPosition;

    /** The tracked object, or {@code null}. */
    ChannelTrack target;

    /** Target X coordinate. */
    int targetX;

    /** Target Y coordinate. */
    int targetY;

    /** Base step size; 50000 by default. */
    private int range;

    /** Flag, initially true. */
    boolean active;

    /** Current phase; 2 means inactive. */
    public int phase;

    /** Allocates fresh vectors and sets a default range of 50000. */
    public UnitModel(LevelWorld game) {
        this.owner = game;
        this.position = new Vec2();
        this.velocity = new Vec2();
        // This is the same value as ActorContext's origin; in pixels (times 4, shift 16) it is
        // (60, 40).
        this.origin = new Vec2(983040, 655360);
        this.tempPosition = new Vec2();
        this.target = null;
        this.targetX = 0;
        this.targetY = 0;
        // This is the raw step size; callers get it scaled through getRange().
        this.range = 50000;
        this.active = true;
        this.phase = 0;
    }

    /** Returns the step size scaled by the tick interval: $\text{range} \times \frac{64}{33} \times \frac{\text{frameCost}}{64}$. */
    public final int getRange() {
        // This evaluates left to right: range*64/33, then times frameCost, then shift by 6. With
        // frameCost 33: 50000*64 = 3200000, /33 = 96969, *33 = 3199977, >>6 = 49999.
        return this.range * 64 / 33 * FrameTimer.frameCost >> 6;
    }

    /**
     * Sets the target coordinates.
     *
     * @param x  target X coordinate
     * @param y  target Y coordinate
     */
    public final void setTargetPosition(int x, int y) {
        this.targetX = x;
        // Only the coordinates change; target keeps whatever object was set before.
        this.targetY = y;
    }

    /**
     * Sets the tracked object and the target coordinates.
     *
     * @param follow   tracked object
     * @param targetX  target X coordinate
     * @param targetY  target Y coordinate
     */
    public final void setTarget(ChannelTrack follow, int targetX, int targetY) {
        this.target = follow;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /** Copies the given vector into {@link #velocity} without allocation. */
    public final void setVelocity(Vec2 value) {
        this.velocity.copyFrom(value);
    }

    /** @return false once {@code phase} is 2 */
    public final boolean isActive() {
        // Only phase 2 counts as inactive.
        return this.phase != 2;
    }
}
