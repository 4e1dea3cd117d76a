/*
 * Starts a shot with a horizontal velocity of getSpeed in context.direction and sprite mode 0. It
 * then waits a random time before handing over to TimedShotState (mode 2).
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.util.LinearRandom;

public final class RandomStartState extends CameraShotState {
    // random timeout
    private int timer;

    public RandomStartState(
            CameraContext context,
            CameraSprites view,
            ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;
    }

    @Override
    public final void enter() {
        final Vec2 vel = this.context.cameraVelocity;

        if (this.context.direction == 1) {
            vel.x = this.context.getSpeed();
        } else {
            vel.x = -this.context.getSpeed();
        }

        vel.y = 0;

        int r = LinearRandom.nextShort();
        // Scales r by 1500/65536 and adds 0x5DC (1500). For r 32768 the timer is 750 + 1500 =
        // 2250; r from 0 to 65535 gives 1500 to 2999.
        this.timer = (r * 1500 >> 16);

        this.timer += 0x5DC;

        this.renderer.setMode(0);
    }

    @Override
    public final void update() {
        this.timer -= FrameTimer.tickMs;
        if (this.timer <= 0) {
            this.machine.setMode(2);
        }
    }
}
