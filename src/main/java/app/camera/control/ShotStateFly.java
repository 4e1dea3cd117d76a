/*
 * Plays the view's charging animation for 10000 ms with the model in its aiming state. It then
 * switches the view to finish mode, which raises the view's attacking flag.
 */
package app.camera.control;

import app.game.play.FrameTimer;

public final class ShotStateFly extends ShotState {

    private int timer;

    // Constructor.
    public ShotStateFly(ShotModel model, ShotView view, ShotFsm fsm) {
        this.model = model;
        this.view = view;
        this.fsm = fsm;
    }

    // Enter state.
    @Override
    public void enter() {
        // Set mode.
        view.setMode(ShotView.MODE_CHARGING);

        // Set state.
        model.state = ShotModel.STATE_AIMING;

        // Set timer.
        timer = 10000;
    }

    // Update state.
    @Override
    public void update() {
        // After the countdown expires, each update waits for the view's attacking flag to be
        // false. It then resets the model to ready and returns the machine to idle.
        if (timer > 0) {
            timer -= FrameTimer.tickMs;
            if (timer <= 0) {
                // Set mode.
                view.setMode(ShotView.MODE_FINISH);
            }
        } else
        if (!view.attacking) {
            model.state = ShotModel.STATE_READY;

            // Set state.
            fsm.setState(ShotFsm.STATE_ACTIVE);
        }
    }
}
