/*
 * Moves a body along a path track. enter sets the horizontal speed from getSpeed and facing.
 * update advances the segment offset by that speed and crosses into neighbouring segments, bounces
 * at the ends of loop tracks, or returns to walk state when the body runs off either end or the
 * path is not visible. Each step resnaps the position with pointAt, then side probes push the body
 * back and reverse it on contact with an obstacle.
 */
package app.game.actor.ai;

import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

public final class RailState2 extends SessionStateBase {
    private Rect2 probe;

    public RailState2(RideData ride, RideView track, MoveController renderer) {
        this.ride = ride;
        this.track = track;
        this.renderer = renderer;
        this.probe = new Rect2();
    }

    @Override
    public final void enter() {
        Vec2 velocity = this.ride.velocity;
        // Facing 1 gives positive x speed; every other facing value gives negative x speed.
        if (this.ride.facing == 1) {
            velocity.vecX = this.ride.getSpeed();
        } else {
            velocity.vecX = -this.ride.getSpeed();
        }
        velocity.vecY = 0;
        this.track.render(0);
    }

    @Override
    public final void update() {
        Vec2 velocity = this.ride.velocity;
        Vec2 position = this.ride.position;
        Vec2 size = this.ride.size;
        PathTrack path = this.ride.segment;
        if (path.visible) {
            int index = this.ride.segmentIndex;
            int offset = this.ride.segmentOffset;
            int halfWidth = size.vecX >> 1;
            offset += velocity.vecX;
            // Segment 0 counts as halfWidth long: with halfWidth 8, offset 6 and velocity 5, the
            // new offset 11 passes 8, so the body moves to segment 1 at offset 3.
            if (index == 0) {
                if (offset < 0) {
                    this.renderer.setState(0);
                } else if (offset <= halfWidth) {
                    this.ride.setSegmentPosition(index, offset);
                } else {
                    index++;
                    offset -= halfWidth;
                    this.ride.setSegmentPosition(index, offset);
                }
            } else if (index == path.count - 1) {
                if (offset >= 0) {
                    if (offset > halfWidth) {
                        this.renderer.setState(0);
                    } else {
                        this.ride.setSegmentPosition(index, offset);
                    }
                } else {
                    index--;
                    offset += path.valueAt(index);
                    this.ride.setSegmentPosition(index, offset);
                }
            } else if (offset < 0) {
                // Stepping back onto segment 0 either bounces on a loop track, which keeps the
                // index and reverses direction, or adds halfWidth, the length of segment 0, to the
                // offset.
                if (--index == 0) {
                    if (this.ride.loopTrack) {
                        index++;
                        velocity.vecX = -velocity.vecX;
                        this.ride.facing = 1;
                    } else {
                        offset += halfWidth;
                    }
                } else {
                    offset += path.valueAt(index);
                }
                this.ride.setSegmentPosition(index, offset);
            } else if (offset > path.valueAt(index)) {
                index++;
                // On a loop track, reaching the last segment bounces in the same way instead of
                // advancing, and the index is restored.
                if (index != path.count - 1 || !this.ride.loopTrack) {
                    offset -= path.valueAt(index - 1);
                } else {
                    index--;
                    velocity.vecX = -velocity.vecX;
                    this.ride.facing = 0;
                }
                this.ride.setSegmentPosition(index, offset);
            } else {
                this.ride.setSegmentPosition(index, offset);
            }
            path.pointAt(index, offset, halfWidth, position);
            GameWorld track = this.ride.track;
            // A true result from canMoveTo is handled as an overlap, with the obstacle written
            // into probe. The probe point is the body's left edge at 10 past its top, and the
            // offset grows until that edge meets probe.right.
            if (track.canMoveTo(position.vecX - halfWidth, (position.vecY - size.vecY) + 10, this.probe)) {
                offset += this.probe.right - (position.vecX - halfWidth);
                this.ride.setSegmentPosition(index, offset);
                path.pointAt(index, offset, halfWidth, position);
                velocity.vecX = -velocity.vecX;
                this.ride.facing = 1;
            }
            // The right probe uses the position already corrected by the left check, and it pulls
            // the offset back until the right edge meets probe.left.
            if (track.canMoveTo(position.vecX + halfWidth, (position.vecY - size.vecY) + 10, this.probe)) {
                offset -= position.vecX + halfWidth - this.probe.left;
                this.ride.setSegmentPosition(index, offset);
                path.pointAt(index, offset, halfWidth, position);
                velocity.vecX = -velocity.vecX;
                this.ride.facing = 0;
                return;
            }
            return;
        }
        this.renderer.setState(0);
    }
}
