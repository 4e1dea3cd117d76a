/*
 * Holds a cannon's shared data: a 16.16 position, a fixed target at (32, 26), the ready flag that
 * the aim state raises when it fires, and a state value. The recoil state moves the state value to
 * rise and then to finish, and isAlive is false only in finish.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class CannonModel {

    // States.
    public static final int STATE_RISE          = 1;
    public static final int STATE_FINISH        = 2;

    // Variables.
    GameWorld board;

    // Variables.
    public Vec2 position;
    public Vec2 target;

    public boolean ready;
    public int state;

    // Constructor.
    public CannonModel(GameWorld world) {
        // Objects.
        board = world;
        position = new Vec2();
        target = new Vec2((32 << 16) | 0x0000, (26 << 16) | 0x0000);

        ready = false;

        // Set state.
        state = 0;
    }

    // Check if dead.
    public boolean isAlive() {
        return (state != STATE_FINISH);
    }
}
