/*
 * Shows sprite mode 4 for 0x7D0 (2000) timer units, counting down by FrameTimer.tickMs each
 * update, then returns the shot camera to RandomStartState. It does not change velocity or
 * position.
 */
package app.camera.control;

import app.game.play.FrameTimer;

public final class WaitState extends CameraShotState {
    private int timer;

    public WaitState(CameraContext context, CameraSprites view, ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;
    }

    @Override
    public final void enter() {
        this.renderer.setMode(4);
        this.timer = 0x7D0;
    }

    @Override
    public final void update() {
        this.timer -= FrameTimer.tickMs;
        if (this.timer <= 0) {
            this.machine.setMode(1);
        }
    }
}
