/*
 * Moves a free body under gravity until it lands on a track. Each update adds FrameTimer.budgetA
 * to the vertical speed, capped at budgetB, and sweeps the move for a track hit. A hit attaches
 * the body to that segment and switches to rail state. With no hit, the tentative position is
 * pushed sideways out of obstacles and committed, and only a track hit stops the vertical motion
 * here.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.TrackRef;

public final class WalkState2 extends SessionStateBase {
    private Vec2 nextPosition;
    private TrackRef hit;
    private Rect2 probe;

    public WalkState2(RideData ride, RideView track, MoveController renderer) {
        this.ride = ride;
        this.track = track;
        this.renderer = renderer;
        this.nextPosition = new Vec2();
        this.hit = new TrackRef();
        this.probe = new Rect2();
    }

    @Override
    public final void enter() {
        this.track.render(0);
    }

    @Override
    public final void update() {
        boolean blocked;
        Vec2 velocity = this.ride.velocity;
        Vec2 position = this.ride.position;
        Vec2 size = this.ride.size;
        velocity.vecY += FrameTimer.budgetA;
        if (velocity.vecY > FrameTimer.budgetB) {
            velocity.vecY = FrameTimer.budgetB;
        }
        // The move is built in nextPosition so that side corrections apply before position is
        // overwritten.
        this.nextPosition.copyFrom(position);
        this.nextPosition.add(velocity);
        GameWorld track = this.ride.track;
        track.findHit(position.vecX, position.vecY, velocity.vecX, velocity.vecY, size.vecX >> 1, this.hit);
        if (this.hit.track != null) {
            this.ride.setSegment(this.hit.track, this.hit.index, this.hit.elapsed);
            // On a hit the tentative nextPosition is dropped: the body is snapped to the path, and
            // setState(1) runs rail enter, which replaces the velocity.
            this.hit.track.pointAt(this.hit.index, this.hit.elapsed, size.vecX >> 1, position);
            this.renderer.setState(1);
        } else {
            // push the body back out of obstacles on its left and right side
            if (track.canMoveTo(this.nextPosition.vecX - (size.vecX >> 1), this.nextPosition.vecY, this.probe)) {
                this.nextPosition.vecX = this.probe.right + (size.vecX >> 1);
                velocity.vecX = 0;
                blocked = true;
            } else {
                blocked = false;
            }
            // The probe at nextPosition.vecY minus size.vecY runs only when the probe at
            // nextPosition.vecY found nothing, so each side gets at most one push.
            if (!blocked && track.canMoveTo(this.nextPosition.vecX - (size.vecX >> 1),
                                       this.nextPosition.vecY - size.vecY,
                                       this.probe)) {
                this.nextPosition.vecX = this.probe.right + (size.vecX >> 1);
                velocity.vecX = 0;
            }
            // The right side is checked after the left push, so if both sides hit an obstacle in
            // one update, the right push wins.
            if (track.canMoveTo(this.nextPosition.vecX + (size.vecX >> 1), this.nextPosition.vecY, this.probe)) {
                this.nextPosition.vecX = this.probe.left - (size.vecX >> 1);
                velocity.vecX = 0;
                blocked = true;
            } else {
                blocked = false;
            }
            if (!blocked && track.canMoveTo(this.nextPosition.vecX + (size.vecX >> 1),
                                      this.nextPosition.vecY - size.vecY,
                                      this.probe)) {
                this.nextPosition.vecX = this.probe.left - (size.vecX >> 1);
                velocity.vecX = 0;
            }
            position.copyFrom(this.nextPosition);
        }
    }
}
