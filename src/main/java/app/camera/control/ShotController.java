/*
 * Wires a shot model placed at the start position to its view and its state machine, which starts
 * idle. activate jumps the machine to the flying state.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class ShotController {
    public ShotModel model;
    public ShotView view;
    public ShotFsm fsm;

    public ShotController(GameWorld world, Vec2 start) {
        model = new ShotModel(world);
        model.position.copyFrom(start);
        view = new ShotView(model);
        fsm = new ShotFsm(model, view);
    }


    public void activate() {
        fsm.setState(ShotFsm.STATE_SHOT);
    }
}
