package app.player.state;

import app.battle.GameWorld;
import app.game.play.Progress;
import app.game.play.motion.Vec2;

/**
 * Entry point for player actions.
 *
 * <p>Checks whether an action is unlocked before switching to it and forwards
 * state changes to the {@link StateMachine}.
 */
public final class PlayerController {
   public PlayerStats stats;
   public StateMachine2 animator;
   public StateMachine stateMachine;

   public PlayerController(GameWorld world, Vec2 spawnPos) {
      this.stats = new PlayerStats(world);
      this.animator = new StateMachine2(this.stats);
      this.stateMachine = new StateMachine(this.stats, this.animator, spawnPos);
   }

   /**
    * Actions 1 to 3 are accepted only once their Progress phase is reached, and any other id
    * passes. Returns false for the current action or a locked one, and true once the request goes
    * to queueIfIdle, even if it is dropped there.
    */
   public final boolean changeState(int newAction) {
      boolean changed = false;
      GameWorld world = this.stats.world;
      if((newAction != 1 || Progress.isPhaseOne()) && (newAction != 2 || Progress.isPhaseTwo()) && (newAction != 3 || Progress.isPhaseThree())) {
         if(newAction != this.stats.action) {
            this.stateMachine.queueIfIdle(newAction);
            changed = true;
         }
      } else {
         // Action still locked.
         world.queueEvent((byte)23);
      }

      return changed;
   }

   /**
    * State 4 is final, and the state machine ignores every later change.
    */
   public final void startRecovery() {
      this.stateMachine.setState(4);
   }
}
