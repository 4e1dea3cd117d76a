package app.control.state;

import c.a.a.a.d.KeyInput;
import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

/**
 * Recoil behavior: slides back while decelerating and spawning effects.
 */
public final class RecoilBehavior extends BehaviorBase {

    /**
     * Countdown until the next effect spawn.
     */
    private int recoilTimer;

    /**
     * World used to spawn effects.
     */
    private GameWorld sink;

    /**
     * Creates the behavior.
     *
     * @param parent   car state
     * @param machine  behavior manager
     * @param switcher behavior switcher
     */
    public RecoilBehavior(final CarState parent, final StateMachine machine,
            final BehaviorSwitcher switcher) {
        car = parent;
        menu = machine;
        switcherRef = switcher;

        sink = car.world;
    }

    /**
     * Executes the enter operation.
     */
    @Override
    public final void enter() {
        menu.setAction(6, false);
        // The countdown uses frameRate units, so an effect spawns roughly every 99 units of
        // elapsed time.
        recoilTimer = 99;

        Vec2 vel = car.getClampedVelocity();

        // Mode 0 slides with negative X and mode 1 with positive X. Any other mode leaves the
        // clamped velocity unchanged.
        if (car.mode == 0) {
            vel.vecX = -car.getSpeedH();
        } else if (car.mode == 1) {
            vel.vecX = car.getSpeedH();
        }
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
        Vec2 bounds = car.bounds;
        recoilTimer -= FrameTimer.frameRate;
        if (recoilTimer <= 0) {
            // The spark is placed half a car width behind the direction of motion. With the
            // default width of 655360, that is 327680.
            int offset = (vel.vecX > 0) ? (bounds.vecX >> 1)
                    : -(bounds.vecX >> 1);
            int sparkX = position.vecX - offset;
            sink.addEffect(0, sparkX, position.vecY, 0, 0);
            recoilTimer = 99;
        }

        // Deceleration is clamped at zero, and reaching zero returns to mode 0. A velocity of
        // exactly 0 takes the else branch and switches immediately.
        if (vel.vecX > 0) {
            vel.vecX -= car.getSpeedI();
            if (vel.vecX <= 0) {
                vel.vecX = 0;
                switcherRef.setMode(0);
            }
        } else {
            vel.vecX += car.getSpeedI();
            if (vel.vecX >= 0) {
                vel.vecX = 0;
                switcherRef.setMode(0);
            }
        }

        // Jump input is checked after the stop test. If both fire in one tick, setMode(0) runs
        // first and then setMode(3).
        if (KeyInput.isPressed(1)
                || KeyInput.isPressed(128)
                || KeyInput.isPressed(256)
                || car.hitWall || car.hitRoad) {
            vel.vecY = car.getSpeedL();
            switcherRef.setMode(3);
            int tmp = car.stage;

        }
    }

}
