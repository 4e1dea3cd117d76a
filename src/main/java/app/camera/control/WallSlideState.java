/*
 * Moves the scene camera freely under capped gravity until a raycast along its velocity finds a
 * track. It then attaches the SceneModel to that track and hands over to PathFollowState. Without
 * a hit, the candidate position in cameraPos is pushed out of walls, first on the left and then on
 * the right, and only then copied to the origin. Only x is corrected against walls; y is applied
 * as moved.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.battle.GameWorld;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class WallSlideState extends CameraState {
    // next position, adjusted against walls before it is applied
    private Vec2 cameraPos;

    private ChannelRef collisionResult;

    private Rect2 collisionBox;

    public WallSlideState(SceneModel model, CameraView view, CameraController controller) {
        this.world = model;
        this.renderer = view;
        this.controller = controller;

        this.cameraPos = new Vec2();
        this.collisionResult = new ChannelRef();
        this.collisionBox = new Rect2();
    }

    @Override
    public final void enter() {
        this.renderer.setMode(0);
    }

    @Override
    public final void update() {
        final Vec2 vel = this.world.velocity;
        final Vec2 pos = this.world.origin;

        final Vec2 bounds = this.world.bounds;

        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }

        this.cameraPos.copyFrom(pos);
        this.cameraPos.add(vel);

        final GameWorld view = this.world.view;

        // The ray starts at the current origin, not at the candidate, and uses half the box width.
        view.raycast(pos.x, pos.y, vel.x, vel.y, bounds.x >> 1, this.collisionResult);
        if (this.collisionResult.track != null) {
            this.world.setConfig(this.collisionResult.track, this.collisionResult.startIndex, this.collisionResult.endIndex);
            this.collisionResult.track.sampleAt(this.collisionResult.startIndex, this.collisionResult.endIndex, bounds.x >> 1, pos);
            this.controller.setMode(1);
        } else {
            boolean blocked;
            int cx;

            // The left edge is tested at the bottom first, and at the top only if the bottom was
            // clear. A hit moves the box so its left edge meets the wall's right side and stops
            // horizontal motion. For example, half width 0x10000 and wall right 0x48000 put x at
            // 0x58000.
            blocked = false;
            cx = this.cameraPos.x - (bounds.x >> 1);
            if (view.canMove(cx, this.cameraPos.y, this.collisionBox)) {
                this.cameraPos.x = this.collisionBox.right + (bounds.x >> 1);
                vel.x = 0;
                blocked = true;
            }

            if (!blocked) {
                cx = this.cameraPos.x - (bounds.x >> 1);
                if (view.canMove(cx, this.cameraPos.y - bounds.y, this.collisionBox)) {
                    this.cameraPos.x = this.collisionBox.right + (bounds.x >> 1);
                    vel.x = 0;
                }
            }

            // push right wall
            blocked = false;
            // The right side repeats this with the x just corrected, placing the box's right edge
            // on the wall's left side.
            cx = this.cameraPos.x + (bounds.x >> 1);
            if (view.canMove(cx, this.cameraPos.y, this.collisionBox)) {
                this.cameraPos.x = this.collisionBox.left - (bounds.x >> 1);
                vel.x = 0;
                blocked = true;
            }

            if (!blocked) {
                cx = this.cameraPos.x + (bounds.x >> 1);
                if (view.canMove(cx, this.cameraPos.y - bounds.y, this.collisionBox)) {
                    this.cameraPos.x = this.collisionBox.left - (bounds.x >> 1);
                    vel.x = 0;
                }
            }

            // The corrected candidate becomes the origin, and a zeroed vel.x carries into the next
            // update.
            pos.copyFrom(this.cameraPos);
        }
    }
}
