/*
 * Moves a UnitModel along the ChannelTrack it is attached to, using a segment index (targetX) and
 * an offset within that segment (targetY). start sets horizontal speed to getRange, signed by
 * facing. Each stop call adds the speed to the offset and carries it into the next or previous
 * segment when it runs past an end. It then recomputes the position and probes for walls. Running
 * off either end of the track switches to walk mode; when scene.active is set, the unit instead
 * turns back before the end segments.
 */
package app.platformer.player;

import b.a.a.d.p.geometry.Rect2;
import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

public final class RideMode extends ControllerBase {
    private Rect2 hitInfo;

    public RideMode(UnitModel scene, CameraView view, CameraController controller) {
        this.scene = scene;
        this.view = view;
        this.controller = controller;
        this.hitInfo = new Rect2();
    }

    @Override
    public final void start() {
        Vec2 speed = this.scene.tempPosition;

        if (this.scene.facing == 1) { // facing right
            speed.x = this.scene.getRange();
        } else {
            speed.x = -this.scene.getRange();
        }
        speed.y = 0;

        this.view.setDrawMode(0);
    }

    @Override
    public final void stop() {
        Vec2 speed = this.scene.tempPosition;
        Vec2 pos = this.scene.position;
        Vec2 size = this.scene.origin;
        ChannelTrack track = this.scene.target;

        // A track that is no longer active drops the unit into walk mode before any movement.
        if (!track.active) {
            this.controller.setMode(0); // walk mode
            return;
        }

        int segment = this.scene.targetX;
        int position = this.scene.targetY;
        int halfWidth = size.x >> 1;
        int next = position + speed.x;

        // The first segment's length is taken as half the unit width. For example, offset 10,
        // speed 5 and half width 8 give 15, which carries into segment 1 at offset 7.
        if (segment == 0) {
            if (next < 0) {
                this.controller.setMode(0); // walk mode
            } else if (next <= halfWidth) {
                this.scene.setTargetPosition(segment, next);
            } else {
                segment++;
                next -= halfWidth;
                this.scene.setTargetPosition(segment, next);
            }
        } else if (segment == track.length - 1) {
            if (next >= 0) {
                if (next > halfWidth) {
                    this.controller.setMode(0); // walk mode
                } else {
                    this.scene.setTargetPosition(segment, next);
                }
            } else {
                segment--;
                next += track.valueAt(segment);
                this.scene.setTargetPosition(segment, next);
            }
        } else if (next < 0) {
            segment--;
            // When bouncing is on, stepping back into the first segment instead keeps the current
            // segment, reverses the speed and faces right. When bouncing is off, the offset is
            // measured into the half-width first segment.
            if (segment == 0) {
                if (this.scene.active) { // bounces
                    segment++;
                    speed.x = -speed.x;
                    this.scene.facing = 1;
                } else {
                    next += halfWidth;
                }
            } else {
                next += track.valueAt(segment);
            }
            this.scene.setTargetPosition(segment, next);
        } else {
            if (next > track.valueAt(segment)) {
                segment++;
                // When bouncing is on, entering the last segment instead keeps the current
                // segment, reverses the speed and faces left. Otherwise the previous segment's
                // length is subtracted from the offset.
                if (segment == track.length - 1 && this.scene.active) { // bounces
                    segment--;
                    speed.x = -speed.x;
                    this.scene.facing = 0;
                } else {
                    next -= track.valueAt(segment - 1);
                }
                this.scene.setTargetPosition(segment, next);
            } else {
                this.scene.setTargetPosition(segment, next);
            }
        }

        track.computePosition(segment, next, size.x >> 1, pos);

        LevelWorld grid = this.scene.owner;

        // Left wall check
        int leftX = pos.x - (size.x >> 1);
        int checkY = pos.y - size.y + 10;
        // When canMoveTo returns true it fills hitInfo with the blocking rectangle, and the offset
        // is pushed forward by the overlap. For example, leftX 100 and right 104 add 4. The
        // position is then recomputed and the unit turns to face right.
        if (grid.canMoveTo(leftX, checkY, this.hitInfo)) {
            next += this.hitInfo.right - leftX;
            this.scene.setTargetPosition(segment, next);
            track.computePosition(segment, next, size.x >> 1, pos);
            speed.x = -speed.x;
            this.scene.facing = 1;
        }

        // Right wall check
        int rightX = pos.x + (size.x >> 1);
        if (grid.canMoveTo(rightX, pos.y - size.y + 10, this.hitInfo)) {
            next -= rightX - this.hitInfo.left;
            this.scene.setTargetPosition(segment, next);
            track.computePosition(segment, next, size.x >> 1, pos);
            speed.x = -speed.x;
            this.scene.facing = 0;
        }
    }
}
