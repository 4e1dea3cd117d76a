/*
 * Carries a ride through an upward leap and back down, using unclamped gravity. It records the
 * height on entry and returns the ride to idle once it is back at or below that height. While
 * rising, the top corners are probed so that a ceiling stops the climb.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.collision.Rect2;
import app.game.logic.state.Vec2;

public final class LandState extends RideStateBase {

    private int startY;

    private Rect2 bounds;

    public LandState(RideState context, CharacterRenderer renderer, StateMachine controller) {

        this.ride = context;

        this.renderer = renderer;
        this.machine = controller;

        this.bounds = new Rect2();
    }

    @Override
    public final void enter() {

        // Set animation
        renderer.setAnimation(2);

        startY = this.ride.position.vecY;
    }

    @Override
    public final void update() {

        Vec2 velocity = ride.velocity;
        Vec2 pos = ride.position;
        Vec2 size = ride.size;

        // Apply gravity
        velocity.vecY += FrameTimer.budgetA;

        pos.add(velocity);

        // Larger y is lower, so reaching startY means the ride has come back down. The position is
        // not snapped to startY.
        if (pos.vecY >= startY) {

            // Landed, back to idle
            machine.setState(1);

        } else if (velocity.vecY < 0) {

            // Check for collision, make sure we can move to position
            if (this.ride.track.canMoveTo(pos.vecX - (size.vecX >> 1), pos.vecY - size.vecY, bounds)) {

                // When canMoveTo returns true, the code treats bounds as the blocking rectangle
                // and rests the body's top on its bottom edge. The right probe then uses this
                // already adjusted y.
                velocity.vecY = 0;

                pos.vecY = bounds.bottom + size.vecY;

            }

            // Check for collision, make sure we can move to position
            if (this.ride.track.canMoveTo(pos.vecX + (size.vecX >> 1), pos.vecY - size.vecY, bounds)) {

                velocity.vecY = 0;

                pos.vecY = bounds.bottom + size.vecY;

            }

        }

    }
}
