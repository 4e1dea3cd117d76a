package app.platformer.player;

/**
 * State machine for a dash-skill unit.
 *
 * <p>Holds two states:
 * <ul>
 *   <li><b>Walk</b> ({@code phase = 0}) — moves back and forth along the direction vector.</li>
 *   <li><b>Dash</b> ({@code phase = 1}) — accelerating drop, switched to by
 *       {@link AbilityController#start()}.</li>
 * </ul>
 */
public final class ActionMachine {

    /** Shared position/velocity state passed to both states. */
    public ActorContext context;

    /** Shot controller passed to both states. */
    private ShotController shot;

    /** Walk state instance. */
    private WalkState moveState;

    /** Dash state instance. */
    DashState dashState;

    /** Current phase: 0 = walk, 1 = dash. */
    int phase;

    /** Currently active state. */
    public ActionStateBase current;

    /**
     * Constructs both states with the shared context and controller,
     * then enters walk state immediately.
     *
     * @param model  shared data model
     * @param shot   controller that receives mode changes from the states
     */
    public ActionMachine(ActorContext model, ShotController shot) {
        this.context = model;
        this.shot = shot;
        this.moveState = new WalkState(model, shot, this);
        // Both states are built once and reused. DashState reads the terrain length in its
        // constructor, so the level terrain must exist when this machine is built.
        this.dashState = new DashState(model, shot, this);
        this.phase = 0;
        this.current = this.moveState;
        // Walk is entered directly and sets render mode 0. The only switch to Dash is
        // AbilityController.start().
        this.current.enter();
    }
}
