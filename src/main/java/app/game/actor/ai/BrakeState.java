/*
 * Stops a ride in place and shows the rail animation. Each update drains a 1500 countdown by
 * FrameTimer.frameRate; when it runs out, the ride is launched upward and handed to the land state
 * (id 3).
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class BrakeState extends RideStateBase {

    private int timer;

    public BrakeState(RideState state, CharacterRenderer renderer, StateMachine controller) {

        this.ride = state;
        this.renderer = renderer;
        this.machine = controller;

    }

    @Override
    public final void enter() {
        Vec2 velocity = ride.velocity;

        // Halt
        velocity.vecX = 0;
        velocity.vecY = 0;

        // Set animation
        renderer.setAnimation(1);

        // Set the duration of braking
        timer = 1500;
    }

    @Override
    public final void update() {

        Vec2 velocity = this.ride.velocity;

        // Count down
        timer -= FrameTimer.frameRate;

        // The leap evaluates as (-20000*64*frameRate)>>6, which is -20000*frameRate. With
        // frameRate 16 that is -320000, and LandState keeps integrating that velocity.
        if (timer <= 0) {

            // Leap upwards
            velocity.vecY = -20000 * 64 * FrameTimer.frameRate >> 6;

            // Switch to the landing state
            machine.setState(3);

        }

    }
}
