package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

/**
 * Rises then falls under a capped pull, and flags finish once it drops riseHeight below target.y.
 */
public final class CannonStateRecoil extends CannonState {

    // Rise settings.
    private int riseSpeed;
    private int riseHeight;

    // Constructor.
    public CannonStateRecoil(CannonModel model, CannonView view, CannonFsm fsm) {
        this.model = model;
        this.view = view;
        this.fsm = fsm;

        // Height limit below the target.
        riseHeight = this.model.board.terrain.getPixelHeight();
    }

    // Enter state.
    @Override
    public void enter() {
        // Standard rising.
        riseSpeed = -250000;

        // Set mode.
        view.setMode(CannonView.MODE_AIMING);

        // Set state.
        model.state = CannonModel.STATE_RISE;
    }

    // Update state.
    @Override
    public void update() {

    }

    // Fixed update.
    @Override
    public void fixedUpdate() {
        // Set positions.
        Vec2 loc = model.position;
        Vec2 target = model.target;

        // Changes per fixedUpdate call, not per millisecond; e.g. a baseSpeed of 25000 ends the
        // rise from -250000 after 10 calls.
        riseSpeed += FrameTimer.baseSpeed;
        if (riseSpeed > FrameTimer.baseAccel) {
            riseSpeed = FrameTimer.baseAccel;
        }

        loc.y += riseSpeed;

        if (loc.y - target.y > riseHeight) {
            // Ground the cannon.
            model.state = CannonModel.STATE_FINISH;
        }
    }
}
