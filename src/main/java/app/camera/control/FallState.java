/*
 * Shot-camera counterpart of DropState. enter kicks marioPos upward through cameraVelocity, shows
 * sprite mode 5 and sets phase 1. update applies capped gravity and moves marioPos. When the box
 * top passes fallLimit, phase becomes 2 and CameraContext.isRunning returns false.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class FallState extends CameraShotState {
    private int fallLimit;

    public FallState(CameraContext context, CameraSprites view, ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;

        // Taken once here from the world's terrain height.
        this.fallLimit = this.context.world.terrain.getPixelHeight();
    }

    @Override
    public final void enter() {
        final Vec2 vel = this.context.cameraVelocity;
        vel.x = 0;
        vel.y = -250000;
        this.renderer.setMode(5);

        this.context.phase = 1;
    }

    @Override
    public final void update() {
        final Vec2 pos = this.context.marioPos;
        final Vec2 vel = this.context.cameraVelocity;
        final Vec2 bounds = this.context.cameraSize;
        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }

        pos.add(vel);

        if (pos.y - bounds.y > this.fallLimit) {
            this.context.phase = 2;
        }
    }
}
