/*
 * Moves the body along the current track as a segment and offset, driven by vel.x. The first and
 * last segments span half the body width, and the inner ones span track.valueAt(segment). Moving
 * past either end hands control to slide mode. When state.active is set, the body turns back
 * instead of entering an end segment. After each step the position is resampled from the track and
 * pushed out of walls on either side, which also reverses direction.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class PathMode extends CameraMode {
    private Rect2 collision;

    public PathMode(CameraState2 stateobj, BoardView mapobj, ModeController ctrlobj) {
        this.state = stateobj;
        this.map = mapobj;
        this.controller = ctrlobj;
        this.collision = new Rect2();
    }

    @Override
    public final void start() {
        Vec2 vel = this.state.velocity;
        // A scale of 1 means moving toward positive x; getSpeed supplies the magnitude.
        if (this.state.scale == 1) {
            vel.x = this.state.getSpeed();
        } else {
            vel.x = -this.state.getSpeed();
        }
        vel.y = 0;
        this.map.setMode(0);
    }

    @Override
    public final void update() {
        Vec2 vel = this.state.velocity;
        Vec2 pos = this.state.pos;
        Vec2 size = this.state.size;
        SequenceState track = this.state.track;
        // An inactive track sends the body back to slide mode without moving it.
        if (!track.active) {
            this.controller.setMode(0);
        } else {
            int segment = this.state.segment;
            int offset = this.state.offset;
            int halfW = size.x >> 1;
            offset += vel.x;
            // Segment 0 runs from offset 0 to halfW; e.g. with halfW 491520, offset 491000 and
            // vel.x 1000, the new offset 492000 carries over as offset 480 on segment 1.
            if (segment == 0) {
                if (offset < 0) {
                    this.controller.setMode(0);
                } else if (offset > halfW) {
                    segment++;
                    offset -= halfW;
                    this.state.setSegment(segment, offset);
                } else {
                    this.state.setSegment(segment, offset);
                }
            } else if (segment == track.length - 1) {
                if (offset < 0) {
                    segment--;
                    // The remainder carries into the previous segment by adding its length, so the
                    // new offset counts from that segment's start.
                    offset += track.valueAt(segment);
                    this.state.setSegment(segment, offset);
                } else if (offset > halfW) {
                    this.controller.setMode(0);
                } else {
                    this.state.setSegment(segment, offset);
                }
            } else if (offset < 0) {
                segment--;
                if (segment == 0) {
                    // With active set, the body stays out of segment 0: it returns to the inner
                    // segment, reverses and faces positive x.
                    if (this.state.active) {
                        segment++;
                        vel.x = -vel.x;
                        this.state.scale = 1;
                    } else {
                        // Segment 0 has length halfW, so that length is added instead of valueAt.
                        offset += halfW;
                    }
                } else {
                    offset += track.valueAt(segment);
                }
                this.state.setSegment(segment, offset);
            } else if (offset > track.valueAt(segment)) {
                segment++;
                if (segment == track.length - 1) {
                    // This mirrors the start case: the body stays on its inner segment, reverses
                    // and faces negative x.
                    if (this.state.active) {
                        segment--;
                        vel.x = -vel.x;
                        this.state.scale = 0;
                    } else {
                        offset -= track.valueAt(segment - 1);
                    }
                } else {
                    offset -= track.valueAt(segment - 1);
                }
                this.state.setSegment(segment, offset);
            } else {
                this.state.setSegment(segment, offset);
            }
            track.sampleAt(segment, offset, halfW, pos);
            // bounce back from walls on either side
            GameWorld world = this.state.map;
            int checkX = pos.x - halfW;
            // The left edge is probed 10 below pos.y minus size.y; a true result fills collision,
            // and the offset is pushed right by the overlap before resampling and turning toward
            // positive x.
            if (world.canMove(checkX, pos.y - size.y + 10, this.collision)) {
                offset += (this.collision.right - checkX);
                this.state.setSegment(segment, offset);
                track.sampleAt(segment, offset, halfW, pos);
                vel.x = -vel.x;
                this.state.scale = 1;
            }
            checkX = pos.x + halfW;
            if (world.canMove(checkX, pos.y - size.y + 10, this.collision)) {
                // The right edge works the same way, pulling the offset back by the overlap and
                // turning toward negative x.
                offset -= (checkX - this.collision.left);
                this.state.setSegment(segment, offset);
                track.sampleAt(segment, offset, halfW, pos);
                vel.x = -vel.x;
                this.state.scale = 0;
            }
        }
    }
}
