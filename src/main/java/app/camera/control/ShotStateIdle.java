/*
 * Shows the idle frame for a random wait of 2300 ms plus a scaled random short, so a sample of
 * 32768 gives 2325 ms. It then moves to aiming, but only while the model's projectile is not
 * flying.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.util.LinearRandom;

public final class ShotStateIdle extends ShotState {

    private int timer;

    // Constructor.
    public ShotStateIdle(ShotModel model, ShotView view, ShotFsm fsm) {
        this.model = model;
        this.view = view;
        this.fsm = fsm;
    }

    // Enter state.
    @Override
    public void enter() {
        // Set mode.
        view.setMode(ShotView.MODE_IDLE);

        // Set timer.
        timer = (LinearRandom.nextShort() * 50 >> 16) + 2300;
    }

    // Update state.
    @Override
    public void update() {
        timer -= FrameTimer.tickMs;

        // Go to next state?
        Projectile shot = model.projectile;
        // The timer keeps falling below zero while a projectile flies, so aiming starts on the
        // first update after isActive turns false.
        if (timer <= 0 && !shot.isActive()) {
            // Next state.
            fsm.setState(ShotFsm.STATE_AIMING);
        }
    }
}
