package app.player.state;

/**
 * Minimal lifecycle contract shared by player movement states.
 *
 * <p>Each concrete state owns one movement mode such as standing, airborne,
 * dashing, or falling.
 */
public class BaseState {
   protected PlayerStats stats;
   protected StateMachine2 animator;
   protected StateMachine stateMachine;

   /**
    * Default hooks do nothing, so a state overrides only the ones it uses.
    */
   public void enter() {
   }

   public void exit() {
   }

   public void update() {
   }
}
