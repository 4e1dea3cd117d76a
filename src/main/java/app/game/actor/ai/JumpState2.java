/*
 * Runs the airborne phase of a ride. enter sets a fixed negative vertical speed and phase 1. Each
 * update adds FrameTimer.budgetA to that speed, caps it at budgetB and moves the body, setting
 * phase 2 once the body has passed the map's bottom bound.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class JumpState2 extends SessionStateBase {
    private int maxRiseTime;

    public JumpState2(RideData ride, RideView track, MoveController renderer) {
        this.ride = ride;
        this.track = track;
        this.renderer = renderer;
        // Read only once, at construction, so update compares against the bottom bound as it was
        // when this state was built.
        this.maxRiseTime = this.ride.track.mapView.getBottom();
    }

    @Override
    public final void enter() {
        Vec2 velocity = this.ride.velocity;
        velocity.vecX = 0;
        velocity.vecY = (0 - 250000);
        this.track.render(1);
        this.ride.phase = 1;
    }

    @Override
    public final void update() {
        Vec2 position = this.ride.position;
        Vec2 velocity = this.ride.velocity;
        Vec2 size = this.ride.size;
        velocity.vecY += FrameTimer.budgetA;
        if (velocity.vecY > FrameTimer.budgetB) {
            velocity.vecY = FrameTimer.budgetB;
        }
        position.add(velocity);
        if (position.vecY - size.vecY > this.maxRiseTime) {
            this.ride.phase = 2;
        }
    }
}
