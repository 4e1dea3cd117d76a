package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

/**
 * The TrackSession links together all the components associated with "tracks".
 *
 */
public final class TrackSession {

    // State data
    public RideData ride;

    // View of the state data
    public ProjectileCaster track;

    // The controller brain based on the state and logic
    public MoveController renderer;

    public TrackSession(GameWorld mapView, Vec2 pos) {

        // Create
        this.ride = new RideData(mapView);

        // Init
        this.ride.position.copyFrom(pos);
        // ride is built and both positions set before the caster and controller are constructed
        // from it.
        this.ride.setNextPosition(pos);

        // Link together
        this.track = new ProjectileCaster(this.ride);
        // The controller takes the caster, so the caster is built first.
        this.renderer = new MoveController(this.ride, this.track);

    }

}
