package app.control.state;

import app.animation2.PlayerData;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

/**
 * Manages the car's state machine and input-driven behavior switching.
 */
public final class CarController {
    /**
     * Core physics and world state for the car.
     */
    public CarState carState;

    /**
     * State machine coordinating behavior lifecycle.
     */
    public StateMachine behaviorsMenu;

    /**
     * Utility for switching and queueing behaviors.
     */
    public BehaviorSwitcher switcher;

    /**
     * Creates a new car controller rooted at the given world.
     *
     * @param world world used for collision and spawning
     * @param start initial world-space position (fixed-point)
     */
    public CarController(final GameWorld world,
            final Vec2 start) {
        // Order matters: the switcher's constructor already probes the world and enters a
        // behavior, so the car state and the state machine must exist first.
        carState = new CarState(world);
        behaviorsMenu = new StateMachine(carState);
        switcher = new BehaviorSwitcher(carState, behaviorsMenu, start);
    }

    /**
     * Switches the car into behavior mode 4.
     */
    public final void reset() {
        // Mode 4 is terminal. Once it is set, BehaviorSwitcher.setMode ignores every later
        // request.
        switcher.setMode(4);
    }

    /**
     * Attempts to apply a game command or state switch.
     *
     * @param action action identifier
     * @return {@code true} if the action was accepted
     */
    public final boolean tryAction(final int action) {
        boolean ok = false;
        GameWorld world = carState.world;
        // Actions 1 to 3 are gated by unlock checks. A locked action queues world command 23 and
        // returns false. Requesting the current stage is also rejected, and any other action
        // reports true even if the queue was not empty.
        if ((action == 1
                && !PlayerData.hasFullUnlocks())
                || (action == 2
                        && !PlayerData.isMaxUnlocked())
                || (action == 3
                        && !PlayerData.canAdvance())) {
            world.queueCommand((byte) 23);
        } else if (action != carState.stage) {
            switcher.maybeAddEvent(action);
            ok = true;
        }
        return ok;
    }
}
