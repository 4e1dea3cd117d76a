package app.platformer.player;

/** Base class for dash-unit action states. Subclass and override {@code enter()} and {@code update()}. */
public class ActionStateBase {

    /** Shared position/velocity state. */
    protected ActorContext context;

    /** Active state machine. */
    protected ActionMachine machine;

    /** Shared shot controller — used to update the rendering mode. */
    protected ShotController shot;

    /** Called once when this state becomes active. Override to reset timers and set rendering mode. */
    public void enter() {   }

    /** Called every tick. Override to drive per-state movement and logic. */
    public void update() {   }
}
