package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Top-level holder for a spell-casting unit.
 *
 * <p>Wires together a {@link ChannelController} (draws the unit) and a {@link StateMachine}
 * (drives the Approach → Attack → Retreat cycle). The states call
 * {@link ChannelController#setState(int)} during transitions, while this class can switch
 * the machine to Retreat from outside.
 */
public final class SkillController {

    /** Shared position/target state for the spell unit. */
    public UnitContext context;

    /** Draws the unit's effects according to its render state. */
    public ChannelController channel;

    /** Drives the three-phase AI state cycle. */
    public StateMachine machine;

    /**
     * Creates the spell unit and wires together its sub-components.
     *
     * @param game      level world
     * @param position  starting position copied into the context
     */
    public SkillController(LevelWorld game, Vec2 position) {
        this.context = new UnitContext(game);
        this.context.position.copyFrom(position);
        this.channel = new ChannelController(this.context);
        // The machine is built last. Its constructor enters Approach, which calls
        // channel.setState(0), so the channel must already exist.
        this.machine = new StateMachine(this.context, this.channel);
    }

    /** Switches the state machine to Retreat (phase 2). */
    public final void stop() {
        // setPhase(2) enters Retreat from any phase. This restarts the 10 s timer and sets channel
        // state 3.
        this.machine.setPhase(2);
    }
}
