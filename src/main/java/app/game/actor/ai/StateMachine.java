package app.game.actor.ai;

import app.animation2.PhysicsConstants;
import app.collision.Rect2;
import app.game.logic.state.Vec2;
import app.map.tiles.TrackRef;

/**
 * State machine that drives a ride.
 *
 */
public final class StateMachine {

    /**
     * Reference to ride state
     */
    public RideState ride;

    private CharacterRenderer renderer;

    public RideStateBase currentState;

    private IdleState idleState;
    private BrakeState brakeState;
    private LandState landState;
    private GrabState grabState;
    private WaitState waitState;
    private FallState fallState;

    /**
     * 0 - grab state
     * 1 - idle state
     * 2 - brake state
     * 3 - land state
     * 4 - wait state
     * 5 - fall state
     */
    public int stateId;

    public Rect2 scratch;

    /**
     * renderer is stored before the states are built, since each state keeps it and the first
     * enter() below uses it.
     */
    public StateMachine(RideState context, CharacterRenderer renderer) {

        this.ride = context;
        this.renderer = renderer;

        idleState = new IdleState(this.ride, this.renderer, this);
        brakeState = new BrakeState(this.ride, this.renderer, this);
        landState = new LandState(this.ride, this.renderer, this);
        grabState = new GrabState(this.ride, this.renderer, this);
        waitState = new WaitState(this.ride, this.renderer, this);
        fallState = new FallState(this.ride, this.renderer, this);

        this.scratch = new Rect2();

        // Find out what state the ride is currently in

        Vec2 pos = ride.position;
        Vec2 size = ride.size;

        // The probe casts down from 65536 above the ride by smallStepFixed, using half the ride
        // width.
        TrackRef data = new TrackRef();

        // Look for a rail below the ride
        ride.track.findHit(pos.vecX, pos.vecY - 65536, 0, PhysicsConstants.smallStepFixed, size.vecX >> 1, data);

        if (data.track != null) {

            // Set new position using what came back
            ride.setSegment(data.track, data.index, data.elapsed);

            // pointAt writes into ride.position, snapping the ride onto the rail.
            data.track.pointAt(data.index, data.elapsed, (size.vecX >> 1), pos);

            // Switch to idle on the rail
            stateId = 1;
            currentState = idleState;
            currentState.enter();

        } else {

            // No rail below: the grab state falls until a rail is crossed.
            stateId = 0;
            currentState = grabState;
            currentState.enter();

        }

    }

    /**
     * Ids 0 to 5 select a state; any other id keeps the current state. enter() always runs, even
     * for the same state, and when called from a state's update the new enter runs inside that
     * update.
     */
    public final void setState(int state) {
        RideStateBase old = currentState;

        this.stateId = state;

        // Set the new state of the state machine
        switch (this.stateId) {
            case 0:
                currentState = grabState;
                break;
            case 1:
                currentState = idleState;
                break;
            case 2:
                currentState = brakeState;
                break;
            case 3:
                currentState = landState;
                break;
            case 4:
                currentState = waitState;
                break;
            case 5:
                currentState = fallState;
                break;

        }

        // Make sure enter is called
        currentState.enter();
    }
}
