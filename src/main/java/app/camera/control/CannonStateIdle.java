/*
 * Waits a random time with the cannon view in idle mode, counting down in fixedUpdate by
 * FrameTimer.tickMs, then switches the machine to the aim state.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.util.LinearRandom;

public final class CannonStateIdle extends CannonState {

    private int timer;

    // Constructor.
    public CannonStateIdle(CannonModel model, CannonView view, CannonFsm fsm) {
        this.model = model;
        this.view = view;
        this.fsm = fsm;
    }

    // Enter state.
    @Override
    public void enter() {
        // Set mode.
        view.setMode(CannonView.MODE_IDLE);

        // Set timer.
        timer = (LinearRandom.nextShort() * 3000 >> 16) + 3000;
    }

    // Update state.
    @Override
    public void update() {

    }

    // Fixed update.
    @Override
    public void fixedUpdate() {
        // enter sets the wait to 3000 ms plus a scaled random short. For example, a sample of
        // 32768 adds 32768 * 3000 >> 16 = 1500, giving 4500 ms.
        timer -= FrameTimer.tickMs;
        if (timer <= 0) {
            fsm.setState(CannonFsm.STATE_SHOT);
        }
    }
}
