package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Top-level holder for a charge-hit unit.
 *
 * <p>Wires together a {@link ChargeContext}, a {@link ChargeSkill} and a {@link ChargeMachine}.
 * {@link #start()} switches the machine to its falling release state.
 */
public final class ChargeController {

    /** Shared state model injected into every sub-component. */
    public ChargeContext context;

    /** Visual layer: draws the visual of the current phase. */
    public ChargeSkill skill;

    /** State machine driving the unit's phases. */
    public ChargeMachine machine;

    /**
     * Wires together the three components around a shared {@link ChargeContext}.
     *
     * @param game      level world, passed through to the context
     * @param position  initial position of the unit
     */
    public ChargeController(LevelWorld game, Vec2 position) {
        this.context = new ChargeContext(game);
        this.context.position.copyFrom(position);
        this.skill = new ChargeSkill(this.context);
        // The machine is built last. Its constructor enters windup, which calls skill.setPhase(0),
        // and the release state reads the terrain length through the context.
        this.machine = new ChargeMachine(this.context, this.skill);
    }

    /** Switches the machine to phase 2 (release). */
    public final void start() {
        // This goes through setPhase, so the current state's exit() runs first; leaving hold
        // clears the context's charged flag.
        this.machine.setPhase(2);
    }
}
