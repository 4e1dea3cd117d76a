/*
 * Holds the shot camera still for 0x5DC (1500) timer units with sprite mode 1. It then launches a
 * jump by setting an upward velocity scaled by tickMs and switches to GroundSearchState, which
 * keeps that velocity.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class TimedShotState extends CameraShotState {
    private int timer;

    public TimedShotState(CameraContext context, CameraSprites view, ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;
    }

    @Override
    public final void enter() {
        final Vec2 vel = this.context.cameraVelocity;

        vel.x = 0;
        vel.y = 0;

        this.renderer.setMode(1);

        this.timer = 0x5DC;
    }

    @Override
    public final void update() {
        final Vec2 vel = this.context.cameraVelocity;
        this.timer -= FrameTimer.tickMs;
        if (this.timer <= 0) {
            // For example, tickMs 32 gives -1280000*32 >> 6 = -640000.
            vel.y = (-0x138800 * FrameTimer.tickMs >> 6);
            this.machine.setMode(3);
        }
    }
}
