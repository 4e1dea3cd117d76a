/*
 * Holds a ride on the grab sprite for a 2000 countdown, drained by FrameTimer.frameRate each
 * update, then returns it to idle. enter must run first to arm the timer.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;

public final class WaitState extends RideStateBase {

    private int timer;

    public WaitState(RideState context, CharacterRenderer renderer, StateMachine controller) {

        this.ride = context;
        this.renderer = renderer;
        this.machine = controller;

    }

    @Override
    public final void enter() {

        // Set animation
        renderer.setAnimation(4);

        // Set how long to wait
        timer = 2000;

    }

    @Override
    public final void update() {
        // Count down
        timer -= FrameTimer.frameRate;

        if (timer <= 0) {

            // Switch back to idle
            machine.setState(1);

        }

    }
}
