package app.control.state;

import app.animation2.FrameTimer;
import app.animation2.LevelScreen2;
import app.animation2.PhysicsConstants;
import app.game.logic.state.Vec2;

/**
 * Fall-out behavior: launches upward, falls and then restarts the level.
 */
public final class BrakeBehavior extends BehaviorBase {

    /**
     * Position on entering the behavior.
     */
    private Vec2 brakeStart;

    /**
     * Creates the behavior.
     *
     * @param parent   car state
     * @param machine  behavior manager
     * @param switcher behavior switcher
     */
    public BrakeBehavior(final CarState parent, final StateMachine machine,
            final BehaviorSwitcher switcher) {
        car = parent;
        menu = machine;
        switcherRef = switcher;

        brakeStart = new Vec2();
    }

    /**
     * Executes the enter operation.
     */
    @Override
    public final void enter() {
        Vec2 vel = car.getClampedVelocity();
        vel.vecX = 0;
        // Launches the car straight up with no horizontal motion; negative Y is upward.
        vel.vecY = -660000;
        brakeStart.copyFrom(car.position);

        menu.setAction(7, true);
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
        Vec2 position = car.position;
        Vec2 vel = car.getClampedVelocity();
        // This uses the same accumulation and cap as kind 1 effects in EffectPool.
        vel.vecY += FrameTimer.budgetA;
        if (vel.vecY > FrameTimer.budgetB) {
            vel.vecY = FrameTimer.budgetB;
        }
        // No collision test is done, so the car falls through everything.
        position.add(vel);
        // The level restarts once the car is half a screen height below the point where this
        // behavior started.
        if (position.vecY > brakeStart.vecY
                + (PhysicsConstants.screenHeightFixed >> 1)) {
            LevelScreen2.startLevel(false);
        }
    }
}
