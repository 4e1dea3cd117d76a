package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class TargetController {

    // Main objects.
    public TargetModel model;
    public TargetView view;
    public TargetFsm fsm;

    // Constructor.
    public TargetController(GameWorld world, Vec2 start) {
        // Create models.
        model = new TargetModel(world);
        model.position.copyFrom(start);
        model.setRestPosition(start);

        // Create view.
        view = new TargetView(model);

        // Create state machine.
        fsm = new TargetFsm(model, view);
    }

    // Activate: switch the state machine straight to the rise state.
    public void start() {
        // TargetFsm has no setState, so this writes its package-private stateId and current
        // directly and runs the rise state's enter().
        TargetFsm fsm = this.fsm;
        TargetState previous = fsm.current;
        fsm.stateId = TargetFsm.STATE_RISE;
        fsm.current = fsm.riseState;
        fsm.current.enter();
    }
}
