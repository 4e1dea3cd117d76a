/*
 * Lets an unattached ride fall under clamped gravity while searching along each step's motion for
 * a rail. On a hit the ride is placed on the rail and handed to the idle state. Otherwise it moves
 * to the candidate position computed this update.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.TrackRef;

public final class GrabState extends RideStateBase {

    /**
     * Candidate position for this tick
     */
    private Vec2 position;

    private TrackRef hit;

    private Rect2 bounds;

    public GrabState(RideState context, CharacterRenderer renderer, StateMachine controller) {

        this.ride = context;

        // Set other components
        this.renderer = renderer;
        this.machine = controller;

        this.position = new Vec2();

        this.hit = new TrackRef();

        this.bounds = new Rect2();

    }

    @Override
    public final void enter() {

        // Set animation
        renderer.setAnimation(3);

    }

    @Override
    public final void update() {

        Vec2 velocity = ride.velocity;
        Vec2 pos = ride.position;
        Vec2 size = ride.size;

        // Apply gravity
        velocity.vecY += FrameTimer.budgetA;

        if (velocity.vecY > FrameTimer.budgetB) {

            velocity.vecY = FrameTimer.budgetB;

        }

        // Calculate next position
        position.copyFrom(pos);
        position.add(velocity);

        // The reused TrackRef is cleared every update so a hit from an earlier update cannot be
        // mistaken for a new one.
        hit.reset();

        this.ride.track.findHit(pos.vecX, pos.vecY, velocity.vecX, velocity.vecY, (size.vecX >> 1), hit);

        if (hit.track != null) {

            // Set new position using what came back
            ride.setSegment(hit.track, hit.index, hit.elapsed);
            // pointAt writes the rail point straight into pos, so the candidate is discarded.
            // Velocity is left unchanged here, and IdleState.enter then overwrites it.
            hit.track.pointAt(hit.index, hit.elapsed, (size.vecX >> 1), pos);

            // Rail found
            machine.setState(1);

        } else {
            pos.copyFrom(position);
        }

    }
}
