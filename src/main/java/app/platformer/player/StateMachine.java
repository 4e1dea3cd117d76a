package app.platformer.player;

/**
 * Finite state machine driving a spell-casting unit's AI lifecycle.
 *
 * <h3>States</h3>
 * <ol>
 *   <li><b>Approach</b> ({@code phase = 0}) — waits about 2 300 ms and until no projectile is active.</li>
 *   <li><b>Attack</b>   ({@code phase = 1}) — 500 ms later fires the projectile, then waits
 *       another 500 ms and returns to Approach.</li>
 *   <li><b>Retreat</b>  ({@code phase = 2}) — lingers 10 s, then returns to Approach once the
 *       channel reports {@code finished} as false.</li>
 * </ol>
 *
 * <p>Each state sets the channel render state through {@link ChannelController#setState(int)}.
 */
public final class StateMachine {

    /** Shared model passed to all states. */
    UnitContext context;

    /** Channel controller shared with the states. */
    private ChannelController channel;

    /** Approach state instance. */
    private ApproachState approachState;

    /** Attack state instance. */
    private AttackState attackState;

    /** Retreat state instance. */
    private RetreatState retreatState;

    /** Current phase index: 0 = Approach, 1 = Attack, 2 = Retreat. */
    private int phase;

    /** Currently active state. */
    public StateBase current;

    /**
     * Builds all three states and enters Approach.
     *
     * @param model    shared data model
     * @param channel  sibling channel controller
     */
    public StateMachine(UnitContext model, ChannelController channel) {
        this.context = model;
        this.channel = channel;
        // All three states are built once and reused. Their timers are reset only by enter().
        this.approachState = new ApproachState(model, channel, this);
        this.attackState = new AttackState(model, channel, this);
        this.retreatState = new RetreatState(model, channel, this);
        this.phase = 0;
        // Entering Approach here sets channel state 0 and picks the first random wait, so the
        // channel must be fully built first.
        this.current = this.approachState;
        this.current.enter();
    }

    /**
     * Switches the active state and calls its {@code enter()} hook.
     *
     * @param phase  0 = Approach, 1 = Attack, 2 = Retreat
     */
    public final void setPhase(int phase) {
        StateBase previous = this.current;
        this.phase = phase;
        // A phase outside 0–2 leaves current unchanged, but the number is still stored in phase.
        switch(phase) {
        case 0:
            this.current = this.approachState;
            break;
        case 1:
            this.current = this.attackState;
            break;
        case 2:
            this.current = this.retreatState;
            break;
        }
        // enter() runs even when the state has not changed, so setPhase with the current phase, or
        // an unknown one, restarts the current state's timers.
        this.current.enter();
    }
}
