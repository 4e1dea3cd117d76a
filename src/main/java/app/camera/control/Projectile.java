package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;

// Shot.
public final class Projectile {
    // Shot state.
    /** Shot is finished / waiting. */
    public static final int     STATE_READY     = 0;
    /** Shot is flying. */
    public static final int     STATE_FLY       = 1;

    // Shared value, reset by every new projectile.
    public static int frameScale;

    // Shot state.
    public int state;
    // Shot position.
    public Vec2 position;
    // Shot X velocity, and the flight time left in milliseconds.
    public int velocityX;
    public int lifetime;
    // Shot force.
    public int power;

    // Constructor.
    public Projectile() {
        // Static, so constructing any Projectile resets frameScale to 4 for all of them.
        frameScale = 4;
        // Objects.
        state = STATE_READY;
        position = new Vec2();
    }

    // Launch projectile.
    public void launch(int direction, int startX, int startY) {
        // Set state.
        state = STATE_FLY;
        // Set position.
        position.set(startX, startY);

        // Calculate velocity.
        velocityX = ((00000002 << 16) | 0x0000) * direction * 1;
        // velocityX is plus or minus 2<<16 = 131072 (00000002 is octal 2). The division truncates
        // first: power 262144 at tickMs 16 gives 2 * 16 = 32, and power left at 0 gives 0.
        lifetime = (power / MotionMath.abs(velocityX)) * FrameTimer.tickMs;
    }

    // Check if active.
    public boolean isActive() {
        return (state == STATE_FLY);
    }
}
