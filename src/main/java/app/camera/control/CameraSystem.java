/*
 * Assembles the shot camera around one CameraContext. The start position is stored first because
 * ShotStateMachine's constructor raycasts from marioPos; the sprites and the machine are built
 * after it. start switches to FallState (mode 5).
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.motion.Vec2;

public final class CameraSystem {
    public ShotStateMachine stateMachine;
    public CameraSprites renderer;

    public CameraContext context;

    public CameraSystem(GameWorld view, Vec2 startPos) {
        this.context = new CameraContext(view);

        this.context.marioPos.copyFrom(startPos);
        this.context.setCameraPos(startPos);

        this.renderer = new CameraSprites(this.context);
        this.stateMachine = new ShotStateMachine(this.context, this.renderer);
    }

    public final void start() {
        this.stateMachine.setMode(5);
    }
}
