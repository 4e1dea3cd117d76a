package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Top-level holder for a unit.
 *
 * <p>Builds a {@link UnitModel}, a {@link CameraView} over it and a {@link CameraController}
 * that uses both. {@link #stop()} switches the controller to mode 2.
 */
public final class UnitController {

    /** Shared state for the unit. */
    public UnitModel model;

    /** View built on the shared model. */
    public CameraView approach;

    /** Controller driving the unit's modes. */
    public CameraController brain;

    /**
     * Creates the unit controller and wires together its sub-components.
     *
     * @param game      level world
     * @param position  initial position, copied into the model's position and velocity
     */
    public UnitController(LevelWorld game, Vec2 position) {
        // Order matters: the model must exist and hold the start position before the view wraps
        // it. The controller takes the view, so it is built last.
        this.model = new UnitModel(game);
        this.model.position.copyFrom(position);
        this.model.setVelocity(position);
        this.approach = new CameraView(this.model);
        this.brain = new CameraController(this.model, this.approach);
    }

    /** Switches the controller to mode 2. */
    public final void stop() {
        // Mode 2 is passed through as is; no other mode is set from this class.
        this.brain.setMode(2);
    }
}
