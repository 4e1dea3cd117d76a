/*
 * Keeps the player still on a platform and picks the next state each frame. Jump keys, hurt or
 * stun launch the player into the air; otherwise isSinking or isRising start platform movement in
 * that direction.
 */
package app.player.state;

import app.game.play.Player;
import app.input.KeyInput;
import app.game.play.motion.Vec2;

/**
 * Idle state.
 *
 * <p>Stops the player and switches to moving on directional input or to the
 * air state on jump input.
 */
public final class StandState extends BaseState {
   public StandState(PlayerStats stats, StateMachine2 animator, StateMachine stateMachine) {
      this.stats = stats;
      this.animator = animator;
      this.stateMachine = stateMachine;
   }

   @Override
   public final void enter() {
      Vec2 velocity = this.stats.getVelocity();
      velocity.x = 0;
      velocity.y = 0;
      this.animator.handleInput(0, false);
   }

   @Override
   public final void exit() {
   }

   @Override
   public final void update() {
      // The jump branch takes priority over directional input. It stores a negative y velocity, so
      // AirState.enter takes its rising branch.
      if(!KeyInput.isKeyPressed(1) && !KeyInput.isKeyPressed(128) && !KeyInput.isKeyPressed(256) && !this.stats.hurt && !this.stats.stunned) {
         if(Player.isSinking()) {
            this.stats.facing = 0;
            this.stateMachine.setState(1);
         } else if(Player.isRising()) {
            this.stats.facing = 1;
            this.stateMachine.setState(1);
         }
      } else {
         this.stats.getVelocity().y = this.stats.scaledJumpBoost();
         this.stateMachine.setState(3);
         int currentAction = this.stats.action;
      }

   }
}
