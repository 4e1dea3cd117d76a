/*
 * Makes the scene camera hop up and then fall. enter gives an upward kick and sets world.state to
 * 1. Each update adds gravity, caps the downward speed and moves the origin. Once the box top
 * passes below fallLimit, world.state becomes 2.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class DropState extends CameraState {
    private int fallLimit;

    public DropState(SceneModel model, CameraView view, CameraController controller) {
        this.world = model;
        this.renderer = view;
        this.controller = controller;

        // Read once at construction, so later changes to the terrain are not seen.
        this.fallLimit = this.world.view.terrain.getPixelHeight();
    }

    @Override
    public final void enter() {
        final Vec2 vel = this.world.velocity;
        vel.x = 0;
        // Negative y is upward here, since the gravity step in update adds to it.
        vel.y = -257575;
        this.renderer.setMode(1);
        this.world.state = 1;
    }

    @Override
    public final void update() {
        final Vec2 pos = this.world.origin;
        final Vec2 vel = this.world.velocity;
        final Vec2 bounds = this.world.bounds;

        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }

        pos.add(vel);

        if (pos.y - bounds.y > this.fallLimit) {
            this.world.state = 2;
        }
    }
}
