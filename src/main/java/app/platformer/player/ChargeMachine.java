package app.platformer.player;

/**
 * State machine for a charge-hit unit.
 *
 * <h3>Phases</h3>
 * <ol>
 *   <li><b>Windup (0)</b> — waits a random $[3{,}000,\;6{,}000)$ ms, then switches to phase 1.</li>
 *   <li><b>Hold (1)</b> — after $1{,}500$ ms sets {@code charged}, after another $2{,}000$ ms
 *       returns to phase 0 once the skill is not {@code charged}.</li>
 *   <li><b>Release (2)</b> — accelerating drop until the unit has fallen the terrain length.</li>
 * </ol>
 *
 * <p>Each state signals the {@link ChargeSkill} visual layer on {@code enter()}.
 */
public final class ChargeMachine {

    /** Shared data model — passed to all three states. */
    private ChargeContext context;

    /** Sibling visual controller. */
    private ChargeSkill skill;

    /** Windup state instance. */
    private ChargeWindupState chargeState;

    /** Hold state instance. */
    private ChargeHoldState holdState;

    /** Release state instance. */
    private ChargeReleaseState releaseState;

    /** Current phase: 0 = windup, 1 = hold, 2 = release. */
    private int phase;

    /** Currently active state. */
    public ChargeStateBase current;

    /**
     * Constructs the machine with all three states and enters phase 0.
     *
     * @param model  shared data model
     * @param skill  visual controller
     */
    public ChargeMachine(ChargeContext model, ChargeSkill skill) {
        this.context = model;
        this.skill = skill;
        this.chargeState = new ChargeWindupState(model, skill, this);
        this.holdState = new ChargeHoldState(model, skill, this);
        // Each state is built once. The release state reads the terrain length in its constructor,
        // so the world's terrain must be ready here.
        this.releaseState = new ChargeReleaseState(model, skill, this);
        this.phase = 0;
        this.current = this.chargeState;
        // The first state is entered without an exit() call, because no state was active before
        // it.
        this.current.enter();
    }

    /**
     * Exits the current state, updates {@code phase}, and enters the new state.
     *
     * @param phase  0 = windup, 1 = hold, 2 = release
     */
    public final void setPhase(int phase) {
        // The old state's exit() runs before phase and current change, so hold clears charged
        // before the next state enters. A phase outside 0–2 exits and then re-enters the same
        // state.
        this.current.exit();
        this.phase = phase;
        switch(phase) {
        case 0:
            this.current = this.chargeState;
            break;
        case 1:
            this.current = this.holdState;
            break;
        case 2:
            this.current = this.releaseState;
        }
        // enter() also runs when the phase is unchanged, which restarts that state's timers.
        this.current.enter();
    }
}
