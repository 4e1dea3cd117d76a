package app.control.state;

import c.a.a.a.d.KeyInput;
import app.animation2.PlayerInput;
import app.game.logic.state.Vec2;

/**
 * Idle behavior waiting for steering or jump input.
 */
public final class SteerBehavior extends BehaviorBase {

    /**
     * Creates the behavior.
     *
     * @param parent   car state
     * @param machine  behavior manager
     * @param switcher behavior switcher
     */
    public SteerBehavior(final CarState parent, final StateMachine machine,
            final BehaviorSwitcher switcher) {
        car = parent;
        menu = machine;
        switcherRef = switcher;

    }

    /**
     * Executes the enter operation.
     */
    @Override
    public final void enter() {
        // Steering starts from rest, with both velocity components cleared.
        Vec2 vel = car.getClampedVelocity();
        vel.vecX = 0;
        vel.vecY = 0;

        menu.setAction(0, false);
    }

    /**
     * Executes the exit operation.
     */
    @Override
    public final void exit() {
    }

    /**
     * Executes the tick operation.
     */
    @Override
    public final void tick() {
        // Jump input takes priority over steering. The upward speed is set before switching to
        // mode 3, so DriveBehavior.enter sees a negative vecY and starts the rising phase.
        if (KeyInput.isPressed(1)
                || KeyInput.isPressed(128)
                || KeyInput.isPressed(256)
                || car.hitWall || car.hitRoad) {
            car.getClampedVelocity().vecY = car.getSpeedL();
            switcherRef.setMode(3);
            int tmp = car.stage;
        } else if (PlayerInput.isLeftActive()) {
            // mode records the facing: 0 for left, 1 for right. Recoil and drive read it.
            car.mode = 0;
            switcherRef.setMode(1);
        } else if (PlayerInput.isRightActive()) {
            car.mode = 1;
            switcherRef.setMode(1);
        }
    }
}
