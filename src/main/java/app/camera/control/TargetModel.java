package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class TargetModel {

    // States.
    public static final int STATE_RISE          = 1;
    public static final int STATE_FINISH        = 2;

    // Game board.
    GameWorld board;

    // Variables.
    public Vec2 position;
    public Vec2 restPosition;
    public Vec2 startPosition;
    Vec2 velocity;
    public int state;

    // Angle of swing.
    public int angle;
    // Swing speed.
    public int swingSpeed;
    // Center of swing.
    public Vec2 center;

    /** Swing is left. */
    public static final int DIR_LEFT            = 0;
    /** Swing is right. */
    public static final int DIR_RIGHT           = 1;
    int facing = DIR_RIGHT;

    // Constructor.
    public TargetModel(GameWorld world) {
        // Objects.
        board = world;
        // center is not created here; it must be assigned before the swing state's update reads
        // it.
        position = new Vec2();
        restPosition = new Vec2();
        // Fixed at (15, 10) in 16.16 fixed point; the rise state measures its drop from here.
        startPosition = new Vec2((15 << 16) | 0x0000, (10 << 16) | 0x0000);

        velocity = new Vec2();

        // Set state.
        state = 0;
    }

    // Set rest position.
    public void setRestPosition(Vec2 pos) {
        restPosition.copyFrom(pos);
    }

    // Check if dead.
    public boolean isAlive() {
        // Only STATE_FINISH is dead; the initial state 0 and STATE_RISE are alive.
        return (state != STATE_FINISH);
    }
}
