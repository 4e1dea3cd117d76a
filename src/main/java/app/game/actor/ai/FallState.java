/*
 * Throws a ride straight up and lets it fall under clamped gravity. The fall continues until its
 * top edge passes below the map height read at construction, and the ride is then marked finished.
 * Phase 1 on entry and phase 2 at the bottom are what RideState.isActive reads; this state never
 * switches to another one.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class FallState extends RideStateBase {

    private int maxFallHeight;

    public FallState(RideState context, CharacterRenderer renderer, StateMachine controller) {

        this.ride = context;
        this.renderer = renderer;
        this.machine = controller;

        // Set the max fall distance
        maxFallHeight = this.ride.track.mapView.getHeight();

    }

    @Override
    public final void enter() {

        Vec2 velocity = this.ride.velocity;

        // Launch upwards
        velocity.vecX = 0;
        velocity.vecY = -250000;

        // Set animation
        renderer.setAnimation(5);

        ride.phase = 1;

    }

    @Override
    public final void update() {

        Vec2 velocity = this.ride.velocity;
        Vec2 pos = this.ride.position;
        Vec2 size = this.ride.size;

        // Apply gravity
        velocity.vecY += FrameTimer.budgetA;

        // Clamp gravity force
        if (velocity.vecY > FrameTimer.budgetB) {
            velocity.vecY = FrameTimer.budgetB;
        }

        // Move
        pos.add(velocity);

        // Fell too far
        if (pos.vecY - size.vecY > maxFallHeight) {
            // Reached only when the top edge, position minus height, exceeds maxFallHeight; the
            // check repeats on every later update.
            ride.phase = 2;
        }


    }
}
