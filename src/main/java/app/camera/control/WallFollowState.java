/*
 * Lets the shot camera fall freely until it meets a track. Each update adds capped gravity, builds
 * the next position in cameraPos and raycasts from the current position along the velocity. A hit
 * attaches the context to that track, snaps marioPos onto it and starts RandomStartState. A miss
 * commits the moved position without any wall checks.
 */
package app.camera.control;

import app.battle.ChannelRef;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class WallFollowState extends CameraShotState {
    // next position, applied when no track is hit
    private Vec2 cameraPos;

    private ChannelRef collisionResult;

    private Rect2 collisionBox;

    public WallFollowState(CameraContext context, CameraSprites view, ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;

        this.cameraPos = new Vec2();
        this.collisionResult = new ChannelRef();
        this.collisionBox = new Rect2();
    }

    @Override
    public final void enter() {
        this.renderer.setMode(3);
    }

    @Override
    public final void update() {
        final Vec2 vel = this.context.cameraVelocity;
        final Vec2 pos = this.context.marioPos;
        final Vec2 bounds = this.context.cameraSize;
        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }

        this.cameraPos.copyFrom(pos);
        this.cameraPos.add(vel);

        this.collisionResult.clear();
        this.context.world.raycast(pos.x, pos.y, vel.x, vel.y, bounds.x >> 1, this.collisionResult);
        if (this.collisionResult.track != null) {
            // On a hit, the candidate in cameraPos is dropped, and sampleAt places marioPos on the
            // track at the hit segment and offset.
            this.context.setArea(this.collisionResult.track, this.collisionResult.startIndex, this.collisionResult.endIndex);
            this.collisionResult.track.sampleAt(this.collisionResult.startIndex, this.collisionResult.endIndex, bounds.x >> 1, pos);
            this.machine.setMode(1);
        } else {
            // On a miss, the whole velocity step is applied: x keeps the speed set elsewhere, and
            // y accelerates until it reaches the cap.
            pos.copyFrom(this.cameraPos);
        }
    }
}
