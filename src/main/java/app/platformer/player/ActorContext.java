package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Shared data model for a dash-skill unit.
 *
 * <p>Holds position, movement direction, temporary velocity, target, and a
 * {@code facing} field written by {@link WalkState} (1 = moving right, 0 = otherwise).
 */
public final class ActorContext {

    /** Walk speed; scaled by {@code frameCost / 64} each tick. */
    public int speed;

    /** Second argument passed to {@link app.minigame.physics.MathUtil#scaleBy scaleBy()} in the walk state. */
    public int strength;

    /** 1 when the last walk step moved right, 0 otherwise; selects mirroring when drawn. */
    int facing = 1;

    /** Level world reference. */
    LevelWorld owner;

    /** Walk direction vector; its components are scaled to get each walk step. */
    public Vec2 velocity;

    /** Current world-space position. */
    public Vec2 position;

    /** Target position, set through {@link #setTarget(Vec2)}. */
    public Vec2 targetPosition;

    /** Reference point used to measure the dash drop; initialised to (983040, 655360). */
    public Vec2 origin;

    /** Velocity used during the dash phase. */
    Vec2 dashVelocity;

    /** Current phase: 0 = walking, 1 = dashing, 2 = done. */
    public int phase;

    /**
     * Allocates fresh vectors for position, target, origin and dash velocity.
     *
     * @param game  level world
     */
    public ActorContext(LevelWorld game) {
        this.owner = game;
        this.position = new Vec2();
        this.targetPosition = new Vec2();
        // In pixels (times 4, shift 16) this origin is (60, 40). DashState ends the dash once
        // position.y exceeds origin.y by the terrain length.
        this.origin = new Vec2(983040, 655360);
        // DashState.enter() overwrites it on every dash.
        this.dashVelocity = new Vec2();
        this.phase = 0;
    }

    /** Copies another vector into {@link #targetPosition}. */
    public final void setTarget(Vec2 target) {
        this.targetPosition.copyFrom(target);
    }

    /** @return false once the unit has entered phase 2 */
    public final boolean isActive() {
        // Phase 2 is written only by DashState; walking and dashing both count as active.
        return this.phase != 2;
    }
}
