/*
 * Drives a short horizontal dash. enter sets the speed from the facing direction. Each update
 * lowers it by the air step until it reaches zero and hands back to standing, leaving a trail
 * object behind the player every 99 ms. Jump keys, hurt or stun switch to the air state with an
 * upward boost.
 */
package app.player.state;

import app.battle.GameWorld;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.input.KeyInput;

/**
 * Short burst of horizontal movement in the facing direction.
 *
 * <p>The burst decelerates until it stops and returns to standing, spawning a
 * trail effect every 99 ms; jump input cancels it into the air state.
 */
public final class DashState extends BaseState {
   private GameWorld level;
   /**
    * Milliseconds until the next trail object; reset to 99 after each spawn.
    */
   private int cooldown;

   public DashState(PlayerStats stats, StateMachine2 animator, StateMachine stateMachine) {
      this.stats = stats;
      this.animator = animator;
      this.stateMachine = stateMachine;
      this.level = this.stats.world;
   }

   @Override
   public final void enter() {
      this.animator.handleInput(6, false);
      this.cooldown = 99;
      Vec2 velocity = this.stats.getVelocity();
      // A facing other than 0 or 1 leaves the horizontal velocity unchanged.
      if(this.stats.facing == 0) {
         velocity.x = -this.stats.scaledMaxFallSpeed();
      } else if(this.stats.facing == 1) {
         velocity.x = this.stats.scaledMaxFallSpeed();
      }

   }

   @Override
   public final void exit() {
   }

   @Override
   public final void update() {
      Vec2 pos = this.stats.pos;
      Vec2 velocity = this.stats.getVelocity();
      Vec2 size = this.stats.size;
      this.cooldown -= FrameTimer.tickMs;
      if(this.cooldown <= 0) {
         // Trail effect behind the player.
         int trailX = pos.x - (velocity.x > 0?size.x >> 1:-(size.x >> 1));
         this.level.addObject(0, trailX, pos.y, 0, 0);
         this.cooldown = 99;
      }

      if(velocity.x > 0) {
         // With a 33 ms tick the dash starts at 162999 and loses 39999 a frame, so 3003 is left
         // after four frames and the fifth frame stops it.
         velocity.x -= this.stats.scaledAirStep();
         if(velocity.x <= 0) {
            velocity.x = 0;
            this.stateMachine.setState(0);
         }
      } else {
         velocity.x += this.stats.scaledAirStep();
         if(velocity.x >= 0) {
            velocity.x = 0;
            this.stateMachine.setState(0);
         }
      }

      // This test runs after the stop check, so when both happen in one frame setState(0) is
      // followed by setState(3) and the player ends up airborne.
      if(KeyInput.isKeyPressed(1) || KeyInput.isKeyPressed(128) || KeyInput.isKeyPressed(256) || this.stats.hurt || this.stats.stunned) {
         velocity.y = this.stats.scaledJumpBoost();
         this.stateMachine.setState(3);
         int currentAction = this.stats.action;
      }

   }
}
