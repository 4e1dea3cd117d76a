/*
 * Builds a cannon from a model placed at the start position, a view that reads that model, and a
 * state machine over both, which starts idle. activate forces the machine into the recoil state.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class CannonController {

    // Main objects.
    public CannonModel model;
    public CannonView view;
    public CannonFsm fsm;

    // Constructor.
    public CannonController(GameWorld world, Vec2 start) {
        // Create models.
        model = new CannonModel(world);
        model.position.copyFrom(start);

        // Create view.
        view = new CannonView(model);

        // Create state machine.
        fsm = new CannonFsm(model, view);
    }

    // Activate.
    public void activate() {
        fsm.setState(CannonFsm.STATE_RECOIL);
    }
}
