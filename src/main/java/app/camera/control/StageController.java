/*
 * Builds a SceneModel whose origin and camera position are both copied from the start position,
 * plus a CameraView and a CameraController over it. activate calls setMode(2) on the controller.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class StageController {
    public SceneModel model;
    public CameraView view;
    public CameraController fsm;

    public StageController(GameWorld world, Vec2 start) {
        model = new SceneModel(world);
        model.origin.copyFrom(start);
        model.setCameraPosition(start);
        view = new CameraView(model);
        fsm = new CameraController(model, view);
    }


    public void activate() {
        fsm.setMode(2);
    }
}
