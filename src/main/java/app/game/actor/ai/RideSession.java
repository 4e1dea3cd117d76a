package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

/**
 * The RideSession links together the state, renderer and state machine of a ride.
 *
 */
public final class RideSession {

    // State data
    public RideState state;

    // View of the state data
    public CharacterRenderer renderer;

    // The controller brain based on the state and logic
    public StateMachine controller;

    public RideSession(GameWorld mapView, Vec2 pos) {

        // Create
        this.state = new RideState(mapView);

        // Init
        this.state.position.copyFrom(pos);
        this.state.setNextPosition(pos);

        // Link together
        this.renderer = new CharacterRenderer(this.state);
        // The renderer is built and the position copied in first, since the StateMachine
        // constructor probes from ride.position and enters a state that calls the renderer.
        this.controller = new StateMachine(this.state, this.renderer);

    }

    public final void update() {
        // Every call re-enters the fall state, resetting its velocity and animation.
        this.controller.setState(5);
    }
}
