/*
 * Builds the board camera: a CameraState2 placed at startPos and pushed by applyForce, then a
 * BoardView and a ModeController that both take that same path object, so the path must exist
 * first.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class CameraSetup {
    public CameraState2 path;
    public BoardView world;

    public ModeController stateMachine;


    public CameraSetup(GameWorld gameWorld, Vec2 startPos) {
        this.path = new CameraState2(gameWorld);

        this.path.pos.copyFrom(startPos);
        this.path.applyForce(startPos);

        this.world = new BoardView(this.path);

        this.stateMachine = new ModeController(this.path, this.world);
    }
}
