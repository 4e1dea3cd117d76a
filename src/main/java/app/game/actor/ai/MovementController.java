package app.game.actor.ai;

import app.animation2.PhysicsConstants;
import app.game.logic.state.Vec2;
import app.map.tiles.TrackRef;

/**
 * The Movement Controller manages the basic steering state machine for the
 * actor.
 *
 */
public final class MovementController {

    /**
     * Reference to actor state
     */
    public ActorState context;

    /**
     * Cursor that draws the actor. It is shared by all movement controller states.
     */
    private Cursor cursor;

    public CombatBehaviour currentState;

    private WalkState walkState;
    private RailState railState;
    private JumpState jumpState;


    /**
     * 0 - walk state
     * 1 - rail state
     * 2 - jump state
     */
    private int mode;


    /**
     * Builds all three states first so the one picked by the probe below can be entered at once.
     * The probe casts from 65536 above the actor's position, down by smallStepFixed, with half the
     * body width.
     */
    public MovementController(ActorState context, Cursor cursor) {

        this.context = context;

        this.cursor = cursor;

        walkState = new WalkState(this.context, this.cursor, this);
        railState = new RailState(this.context, this.cursor, this);
        jumpState = new JumpState(this.context, this.cursor, this);

        // Find out what state the actor is currently in

        Vec2 pos = context.position;
        Vec2 size = context.bounds;

        TrackRef data = new TrackRef();

        // Look for a rail below the actor
        this.context.world.findHit(pos.vecX, pos.vecY - 65536, 0, PhysicsConstants.smallStepFixed, size.vecX >> 1, data);

        if (data.track != null) {

            // Set new position using what came back
            this.context.setTerrainTarget(data.track, data.index, data.elapsed);

            // pointAt writes into pos, which is context.position, so the actor is snapped onto the
            // rail.
            data.track.pointAt(data.index, data.elapsed, (size.vecX >> 1), pos);

            // Switch to rail
            mode = 1;
            currentState = railState;
            currentState.enter();

        } else {

            mode = 0;
            currentState = walkState;
            currentState.enter();

        }

    }

    /**
     * Values 0 to 2 select a state; any other value keeps the current state but is still stored in
     * mode. enter() runs even when the state does not change, restarting it.
     */
    public final void setMode(int mode) {
        CombatBehaviour old = currentState;

        this.mode = mode;

        // Set the new state of the movement controller
        switch (this.mode) {
            case 0:
                currentState = walkState;
                break;
            case 1:
                currentState = railState;
                break;
            case 2:
                currentState = jumpState;
                break;

        }

        // Make sure enter is called
        currentState.enter();
    }
}
