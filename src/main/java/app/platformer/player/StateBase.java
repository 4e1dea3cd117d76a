package app.platformer.player;

/** Base class for spell-unit AI states. Subclass and override {@code enter()} and {@code update()}. */
public class StateBase {

    /** Shared position/target state. */
    protected UnitContext context;

    /** Active state machine — used to switch to the next phase. */
    protected StateMachine machine;

    /** Shared channel controller — used to update the rendering mode. */
    protected ChannelController channel;

    /** Called once when this state becomes active. Override to reset timers and set rendering mode. */
    public void enter() {   }

    /** Called every tick. Override to drive per-state logic. */
    public void update() {   }
}
