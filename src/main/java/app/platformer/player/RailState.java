/*
 * Moves the player along a track by keeping a segment index and an offset in the record, then lets
 * the track turn them into a position. Segment 0 and the last segment are edge zones as long as
 * half the player width, while middle segments are valueAt(segment) long. Leaving an edge zone
 * outward drops the player to ground state. With bounces set, the player reverses instead of
 * entering the last segment or falling back into segment 0. Walls probed near the top edge push
 * the offset back and reverse motion.
 */
package app.platformer.player;

import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.minigame.physics.Vec2;
import b.a.a.d.p.geometry.Rect2;

public final class RailState extends Layout {
    private Rect2 probe;

    public RailState(PlayerRecord level, PlayerView collider, MotionController controller) {
        this.level = level;
        this.collider = collider;
        this.controller = controller;

        this.probe = new Rect2();
    }

    @Override
    public final void enter() {
        Vec2 velocity = this.level.velocity;

        // Direction 1 runs toward positive x at computeSpeed; any other value runs the other way.
        if (this.level.direction == 1) {
            velocity.x = this.level.computeSpeed();
        } else {
            velocity.x = -this.level.computeSpeed();
        }

        velocity.y = 0;
        this.collider.render(0);
    }

    @Override
    public final void update() {
        Vec2 velocity = this.level.velocity;
        Vec2 playerPos = this.level.position;
        Vec2 size = this.level.size;

        ChannelTrack track = this.level.track;

        // if rail is gone, switch back to the ground state
        if (!track.active) {
            this.controller.setState(0);
            return;
        }

        // move along mesh
        int segment = this.level.segment;
        int offset = this.level.offset;
        int newOffset = offset + velocity.x;
        int margin = size.x >> 1;

        if (segment == 0) {
            // segment start
            if (newOffset < 0) {
                this.controller.setState(0); // slip off the edge
            } else if (newOffset <= margin) {
                // still transition
                this.level.setSegmentOffset(segment, newOffset);
            } else {
                // move to next segment
                segment++;
                // Overshoot past the edge zone carries over; for example, margin 10, offset 8 and
                // speed 5 give 13, which becomes segment 1 at offset 3.
                newOffset -= margin;
                this.level.setSegmentOffset(segment, newOffset);
            }
        } else if (segment == track.length - 1) {
            // segment end
            if (newOffset >= 0) {
                // check if walked off edge
                if (newOffset > margin) {
                    this.controller.setState(0);
                } else {
                    this.level.setSegmentOffset(segment, newOffset);
                }
            } else {
                // move to prev segment
                segment--;
                // Backing out of the end zone lands near the far end of the previous segment; for
                // example, length 100 and newOffset -3 give 97.
                newOffset += track.valueAt(segment);
                this.level.setSegmentOffset(segment, newOffset);
            }
        } else {
            // middle of mesh
            if (newOffset < 0) {
                // move to prev segment
                segment--;

                if (segment == 0) { // hit edge
                    if (this.level.bounces) {
                        segment++;
                        velocity.x = -velocity.x;
                        this.level.direction = 1;
                    } else {
                        // Without bounce the player enters the start zone near its end; for
                        // example, margin 10 and newOffset -3 give offset 7.
                        newOffset += margin;
                    }
                } else {
                    newOffset += track.valueAt(segment);
                }

                this.level.setSegmentOffset(segment, newOffset);
            } else if (newOffset > track.valueAt(segment)) {
                // move to next segment
                segment++;

                if (segment == track.length - 1 && this.level.bounces) {
                    segment--;
                    velocity.x = -velocity.x;
                    this.level.direction = 0;
                } else {
                    // The length of the segment just left is subtracted; for example, length 100
                    // and newOffset 104 give 4.
                    newOffset -= track.valueAt(segment - 1);
                }

                this.level.setSegmentOffset(segment, newOffset);
            } else {
                // normal
                this.level.setSegmentOffset(segment, newOffset);
            }
        }

        track.computePosition(segment, newOffset, size.x >> 1, playerPos);

        // handle wall collisions
        LevelWorld ctx = this.level.terrain;

        // move left
        int probeX = playerPos.x - (size.x >> 1);

        // Each side is probed 10 units below the top edge.
        if (ctx.canMoveTo(probeX, playerPos.y - size.y + 10, this.probe)) {
            // compute pushback
            int push = this.probe.right - probeX;

            // The overlap is added to the offset, which treats offset as growing toward positive
            // x, and motion reverses so the player heads right (direction 1).
            newOffset += push;
            this.level.setSegmentOffset(segment, newOffset);
            track.computePosition(segment, newOffset, size.x >> 1, playerPos);
            velocity.x = -velocity.x;
            this.level.direction = 1;
        }

        probeX = playerPos.x + (size.x >> 1);

        if (ctx.canMoveTo(probeX, playerPos.y - size.y + 10, this.probe)) {
            int push = probeX - this.probe.left;
            newOffset -= push;

            this.level.setSegmentOffset(segment, newOffset);
            track.computePosition(segment, newOffset, (size.x >> 1), playerPos);
            velocity.x = -velocity.x;
            this.level.direction = 0;
        }
    }

}
