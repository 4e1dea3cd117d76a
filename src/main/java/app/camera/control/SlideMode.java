/*
 * Free movement under gravity while the body is off any track. Each update adds baseSpeed to vel.y
 * up to baseAccel and casts a ray from the position along the velocity. On a track hit it snaps to
 * the track and switches to path mode. Otherwise it moves a scratch cursor by the velocity, pushes
 * it out of walls on the left and right, and commits it as the new position.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.battle.GameWorld;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class SlideMode extends CameraMode {
    /**
     * These scratch fields are reused on every update, so a step allocates nothing.
     */
    private Vec2 cursor;
    private ChannelRef hit;
    private Rect2 collision;

    public SlideMode(CameraState2 stateobj, BoardView mapobj, ModeController ctrlobj) {
        this.state = stateobj;
        this.map = mapobj;
        this.controller = ctrlobj;
        this.cursor = new Vec2();
        this.hit = new ChannelRef();
        this.collision = new Rect2();
    }

    @Override
    public final void start() {
        this.map.setMode(0);
    }

    @Override
    public final void update() {
        Vec2 vel = this.state.velocity;
        Vec2 pos = this.state.pos;
        Vec2 size = this.state.size;
        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }
        this.cursor.copyFrom(pos);
        this.cursor.add(vel);
        GameWorld world = this.state.map;
        // The ray starts at the current position, not the cursor, so a track crossed during this
        // step is caught before the move is applied.
        world.raycast(pos.x, pos.y, vel.x, vel.y, size.x >> 1, this.hit);
        if (this.hit.track != null) {
            this.state.setTrack(this.hit.track, this.hit.startIndex, this.hit.endIndex);
            this.hit.track.sampleAt(this.hit.startIndex, this.hit.endIndex, size.x >> 1, pos);
            // The position is already on the track; path mode's start then sets vel.x from
            // getSpeed and the facing.
            this.controller.setMode(1);
        } else {
            // left side: probe at the bottom, then at the top
            int hHit = 0;
            // This is the bottom probe at the left edge; on a hit the cursor is placed so its left
            // edge meets collision.right, and horizontal velocity stops.
            if (world.canMove(this.cursor.x - (size.x >> 1), this.cursor.y, this.collision)) {
                this.cursor.x = this.collision.right + (size.x >> 1);
                vel.x = 0;
                hHit = 1;
            }
            // The top probe at cursor.y minus size.y runs only if the bottom probe found nothing.
            if (hHit == 0) {
                if (world.canMove(this.cursor.x - (size.x >> 1), this.cursor.y - size.y, this.collision)) {
                    this.cursor.x = this.collision.right + (size.x >> 1);
                    vel.x = 0;
                }
            }
            // right side: probe at the bottom, then at the top
            hHit = 0;
            if (world.canMove(this.cursor.x + (size.x >> 1), this.cursor.y, this.collision)) {
                this.cursor.x = this.collision.left - (size.x >> 1);
                vel.x = 0;
                hHit = 1;
            }
            if (hHit == 0) {
                if (world.canMove(this.cursor.x + (size.x >> 1), this.cursor.y - size.y, this.collision)) {
                    this.cursor.x = this.collision.left - (size.x >> 1);
                    vel.x = 0;
                }
            }
            // Only cursor.x is corrected, so the vertical step is applied unchanged.
            pos.copyFrom(this.cursor);
        }
    }
}
