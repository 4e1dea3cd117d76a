/*
 * Launches a UnitModel upward and then lets it fall. start sets the upward speed, draw mode 1 and
 * phase 1. Each stop call adds gravity capped at FrameTimer.baseLimit, moves the position, and
 * sets phase 2 once the top edge passes below the threshold.
 */
package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class JumpMode extends ControllerBase {
    private int threshold;

    public JumpMode(UnitModel scene, CameraView view, CameraController controller) {
        this.scene = scene;
        this.view = view;
        this.controller = controller;
        // The threshold is read once here, at construction.
        this.threshold = this.scene.owner.terrain.getBottomY();
    }

    @Override
    public final void start() {
        Vec2 speed = this.scene.tempPosition;
        speed.x = 0;
        speed.y = -257575; // JUMP_VELOCITY

        this.view.setDrawMode(1); // jump effect
        this.scene.phase = 1;
    }

    @Override
    public final void stop() {
        Vec2 pos = this.scene.position;
        Vec2 speed = this.scene.tempPosition;
        Vec2 size = this.scene.origin;

        speed.y += FrameTimer.baseCost;
        if (speed.y > FrameTimer.baseLimit) {
            speed.y = FrameTimer.baseLimit;
        }

        pos.add(speed);

        // pos.y minus size.y is the top edge; y grows downward, as the negative launch speed
        // shows.
        if (pos.y - size.y > this.threshold) {
            this.scene.phase = 2;
        }
    }
}
