/*
 * Sends a ride along at constant speed in its facing direction for a randomized time, then
 * switches it to braking (state 2).
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.mathutil.Lcg48Random;

public final class IdleState extends RideStateBase {

    private int timer;

    public IdleState(RideState context, CharacterRenderer renderer, StateMachine controller) {

        this.ride = context;
        this.renderer = renderer;
        this.machine = controller;

    }

    /**
     * The wait is 1500 plus the random short scaled by 1500/65536. A value of 32768 adds 750, for
     * 2250 in total.
     */
    @Override
    public final void enter() {
        Vec2 velocity = this.ride.velocity;

        // Set velocity to facing dir
        if (this.ride.facing == 1) {
            // getSpeed is sampled once on entry, so a frame rate change during this state does not
            // alter the velocity.
            velocity.vecX = this.ride.getSpeed();
        } else {
            velocity.vecX = -this.ride.getSpeed();
        }

        velocity.vecY = 0;

        // Randomly choose a duration
        timer = 1500 + (Lcg48Random.nextShort() * 1500 >> 16);

        // Set animation
        renderer.setAnimation(0);

    }

    @Override
    public final void update() {
        // Count down
        timer -= FrameTimer.frameRate;

        if (timer <= 0) {

            // Switch to braking
            machine.setState(2);

        }

    }
}
