package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class ShotModel {

    public static final int STATE_READY         = 0;
    public static final int STATE_AIMING        = 1;
    /** Ends the shot; isAlive() is false in this state. */
    public static final int STATE_ATTACKING     = 2;

    /** Left direction index. */
    public static final int DIR_LEFT            = 0;
    /** Right direction index. */
    public static final int DIR_RIGHT           = 1;

    public int direction = DIR_LEFT;
    public int state;

    public Vec2 position;
    public Vec2 target;
    public Projectile projectile;

    // Board.
    private GameWorld board;

    // Constructor.
    public ShotModel(GameWorld world) {
        // Objects.
        board = world;
        position = new Vec2();
        // Fixed at (15, 26) in 16.16 fixed point; the OR with 0 adds no fraction.
        target = new Vec2((15 << 16) | 0x0000, (26 << 16) | 0x0000);

        // Objects.
        projectile = new Projectile();

        // Set state.
        state = STATE_READY;
    }

    // Check if dead.
    public boolean isAlive() {
        // Only STATE_ATTACKING counts as dead; READY and AIMING are both alive.
        return (state != STATE_ATTACKING);
    }
}
