package app.control.state;

import app.animation2.FrameTimer;
import app.game.core.play.logic.state.math.EvtaNex;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

/**
 * Mutable state container shared by all car behaviors.
 */
public final class CarState {

    /**
     * Direction flag (0 or 1) set by steering input.
     */
    int mode = 1;

    /**
     * Owning world used for movement and collisions.
     */
    public GameWorld world;
    /**
     * Position.
     */
    public Vec2 position;
    /**
     * Velocity copied from the start impulse.
     */
    public Vec2 velocity;
    /**
     * Bounds.
     */
    public Vec2 bounds;
    /**
     * Speed.
     */
    public Vec2 speed;
    /**
     * Track segment the car is attached to.
     */
    public PathTrack collisionTarget;
    /**
     * Origin x.
     */
    public int originX;
    /**
     * Origin y.
     */
    public int originY;
    /**
     * Remaining count checked by {@link #hasJumpsLeft()}.
     */
    public int jumpsLeft;
    /**
     * Flag, initially false.
     */
    public boolean paused;

    /**
     * Vector reference, initially null.
     */
    private Vec2 lastCollider;

    /**
     * Per-frame active state.
     */
    public boolean active;
    /**
     * Extra trigger flag checked alongside the jump keys.
     */
    public boolean hitWall;
    /**
     * Extra trigger flag checked alongside the jump keys.
     */
    public boolean hitRoad;
    /**
     * Active stage variant.
     */
    public int stage;
    /**
     * Forward acceleration (tunable speed scalar).
     */
    public int forwardAccel;
    /**
     * Max forward speed (tunable speed scalar).
     */
    public int speedG;
    /**
     * Recoil start speed (tunable speed scalar).
     */
    public int speedH;
    /**
     * Recoil/braking speed (tunable speed scalar).
     */
    public int speedI;
    /**
     * Secondary deceleration speed (tunable speed scalar).
     */
    public int speedJ;
    /**
     * Friction factor that scales the sideways speed on each idle tick (fixed-point).
     */
    public int friction;

    /**
     * Jump impulse/speed (tunable speed scalar).
     */
    public int jumpImpulse;

    /**
     * Remaining jump-hold boost time.
     */
    public int boostTimer;

    /**
     * Unit scale (fixed-point one).
     */
    public int unitScale;

    /**
     * Creates a new state block bound to the game world.
     *
     * @param owner game world reference
     */
    public CarState(final GameWorld owner) {
        world = owner;
        position = new Vec2();
        velocity = new Vec2();
        // In 16.16 fixed point (unitScale 65536), these are 10.0 wide and 31.0 tall.
        bounds = new Vec2(655360, 2031616);
        speed = new Vec2();
        collisionTarget = null;
        originX = 0;
        originY = 0;
        jumpsLeft = 3;
        paused = false;
        lastCollider = null;
        active = false;
        hitWall = false;
        hitRoad = false;
        stage = 0;

        forwardAccel = 23000;
        speedG = 220840;
        speedH = 163000;
        speedI = 40000;
        speedJ = 13000;
        friction = 64000;

        // The value is negative because negative Y is upward. DriveBehavior treats a negative vecY
        // as rising.
        jumpImpulse = -360000;
        // This matches the stage 0 value that DriveBehavior.exit restores after each airborne
        // spell.
        boostTimer = 266;
        unitScale = 65536;
    }

    /**
     * Computes the per-tick forward acceleration.
     *
     * @return acceleration delta (fixed-point)
     */
    public final int getForwardSpeed() {
        // The tuned values are per 33 time units and are rescaled to the current frameRate. The
        // shift by 6 keeps fractional bits through the division. For example, 23000 with frameRate
        // 33 gives 1472000 / 33 = 44606, then 44606 * 33 >> 6 = 22999.
        return ((forwardAccel << 6) / 33 * FrameTimer.frameRate)
                >> 6;
    }

    /**
     * Clamps current velocity to side-scroll speed limits.
     *
     * @return velocity vector (fixed-point)
     */
    public final Vec2 getClampedVelocity() {
        // Only X is clamped, and the bound is the raw speedG, not the frame-scaled one. The shared
        // speed vector is returned, so callers change it in place.
        speed.vecX = EvtaNex.clamp(speed.vecX, -speedG, speedG);
        return speed;
    }

    /**
     * Sets the origin values.
     *
     * @param originXValue origin x
     * @param originYValue origin y
     */
    public final void setOrigin(final int originXValue,
            final int originYValue) {
        originX = originXValue;
        originY = originYValue;
    }

    /**
     * Attaches the car to a track sample and marks the track triggered.
     *
     * @param target  track reference
     * @param origin  sample index
     * @param phase17 elapsed value of the sample
     */
    public final void attachTo(final PathTrack target, final int origin,
            final int phase17) {
        collisionTarget = target;
        originX = origin;
        originY = phase17;
        // target must be non-null. Attaching marks the track as triggered, and DriveBehavior.enter
        // clears the flag again.
        collisionTarget.triggered = true;
    }

    /**
     * Applies an impulse to the car's velocity.
     *
     * @param impulse impulse vector (fixed-point)
     */
    public final void applyImpulse(final Vec2 impulse) {
        // The values are copied into the existing vector, so references to velocity held elsewhere
        // stay valid.
        velocity.copyFrom(impulse);
    }

    /**
     * Returns true while jumps remain.
     *
     * @return {@code true} when jumps remain
     */
    public final boolean hasJumpsLeft() {
        return jumpsLeft > 0;
    }

    /**
     * Gets the maximum forward speed for the current tune.
     *
     * @return forward speed (fixed-point)
     */
    public final int getSpeedG() {
        return ((speedG << 6) / 33 * FrameTimer.frameRate)
                >> 6;
    }

    /**
     * Gets the recoil start speed for the current tune.
     *
     * @return recoil start speed (fixed-point)
     */
    public final int getSpeedH() {
        return ((speedH << 6) / 33 * FrameTimer.frameRate)
                >> 6;
    }

    /**
     * Gets the recoil/braking speed for the current tune.
     *
     * @return recoil speed (fixed-point)
     */
    public final int getSpeedI() {
        return ((speedI << 6) / 33 * FrameTimer.frameRate)
                >> 6;
    }

    /**
     * Gets a secondary deceleration speed for the current tune.
     *
     * @return deceleration speed (fixed-point)
     */
    public final int getSpeedJ() {
        return ((speedJ << 6) / 33 * FrameTimer.frameRate)
                >> 6;
    }

    /**
     * Gets the jump speed for the current tune.
     *
     * @return jump speed (fixed-point)
     */
    public final int getSpeedL() {
        // The result keeps the impulse's negative sign. The division truncates toward zero, while
        // >> 6 rounds toward negative infinity.
        return ((jumpImpulse << 6) / 33
                * FrameTimer.frameRate) >> 6;
    }
}
