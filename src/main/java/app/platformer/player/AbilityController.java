package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Top-level holder for a dash-skill unit.
 *
 * <p>Wires together a {@link ShotController} (draws the unit) and an {@link ActionMachine}
 * (Walk and Dash states). The unit starts in walk mode; {@link #start()} switches it to dash.
 */
public final class AbilityController {

    /** Shared position/velocity state for the dash unit. */
    public ActorContext context;

    /** Draws the unit according to its render mode. */
    public ShotController shot;

    /** Drives the Walk–Dash cycle. */
    public ActionMachine machine;

    /**
     * Creates the dash unit; the starting position is copied into both its position and its
     * target position, then the state machine is built in walk mode.
     *
     * @param game      level world
     * @param position  starting position copied into the context
     */
    public AbilityController(LevelWorld game, Vec2 position) {
        this.context = new ActorContext(game);
        this.context.position.copyFrom(position);
        // The target is set from the same start position, so at first it equals where the unit
        // stands.
        this.context.setTarget(position);
        this.shot = new ShotController(this.context);
        // The machine is built last. Its constructor enters WalkState, which calls
        // shot.setMode(0).
        this.machine = new ActionMachine(this.context, this.shot);
    }

    /** Switches the state machine from walk to dash. */
    public final void start() {
        // These are the steps of a phase switch, done directly on the machine's fields: store
        // phase 1, swap in the dash state, then enter it so the dash velocity and render mode are
        // set.
        ActionStateBase previous = this.machine.current;
        this.machine.phase = 1;
        this.machine.current = this.machine.dashState;
        this.machine.current.enter();
    }
}
