package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

/**
 * Projectile fired by a spell-casting unit.
 *
 * <p>{@code state} is {@code 1} after {@link #launch(int, int, int)} and {@code 0} before.
 * Callers check {@link #isActive()}.
 */
public final class Projectile {

    /** Shared value set to 4 whenever a projectile is constructed. */
    public static int frame;

    /** Computed on launch as {@code distance / |speed| * frameCost}. */
    public int lifetime;

    /** Horizontal speed set on launch: {@code 131072 * direction}. */
    public int speed;

    /** World-space position of the projectile. */
    public Vec2 position;

    /** Travel distance used to compute {@link #lifetime}. */
    public int distance;

    /** Active flag: 0 = inactive, 1 = launched. */
    public int state;

    /** Allocates the position; {@code state} starts at 0. */
    public Projectile() {
        // frame is static, so every construction resets the one shared value to 4.
        this.frame = 4;
        this.state = 0;
        this.position = new Vec2();
    }

    /**
     * Activates the projectile at a world position.
     *
     * @param speed  direction sign (-1 = left, 1 = right), multiplied by 131072
     * @param x  spawn X in fixed-point world units
     * @param y  spawn Y in fixed-point world units
     */
    public final void launch(int speed, int x, int y) {
        this.state = 1;
        this.position.set(x, y);
        // Direction -1 gives speed -131072 and direction 1 gives 131072. Lifetime uses the
        // absolute value, so both sides get the same lifetime.
        this.speed = 131072 * speed;
        // The division runs before the multiply, so a distance below 131072 gives a lifetime of 0.
        // For example, distance 262144 with frameCost 33 gives 2 * 33 = 66.
        this.lifetime = this.distance / MathUtil.abs(this.speed) * FrameTimer.frameCost;
    }

    /** @return {@code true} if the projectile has been launched */
    public final boolean isActive() {
        return this.state == 1;
    }
}
