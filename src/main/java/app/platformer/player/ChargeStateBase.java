package app.platformer.player;

/** Base class for charge-unit states. Subclass and override {@code enter()}, {@code exit()}, and {@code update()}. */
public class ChargeStateBase {

    /** Shared charge context supplying position and phase. */
    protected ChargeContext context;

    /** Active state machine — used to transition to the next phase. */
    protected ChargeMachine machine;

    /** Sibling visual controller — updated to signal phase changes. */
    protected ChargeSkill skill;

    /** Called once when this state becomes active. Override to reset timers and signal the skill. */
    public void enter() {   }

    /** Called once when this state is about to be replaced. Override to clean up. */
    public void exit() {   }

    /** Called every tick. Override to drive per-state logic and movement. */
    public void update() {   }
}
