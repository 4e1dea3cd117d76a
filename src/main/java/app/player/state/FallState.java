package app.player.state;

import app.game.play.FrameTimer;
import app.game.play.GameConstants;
import app.game.play.LevelScreen;
import app.game.play.motion.Vec2;

/**
 * Fall out of the level.
 *
 * <p>Launches the player upward, then applies gravity without collision and
 * ends the level once the player has dropped half a world height below the
 * point where the state started.
 */
public final class FallState extends BaseState {
   private Vec2 landingRef;

   public FallState(PlayerStats stats, StateMachine2 animator, StateMachine stateMachine) {
      this.stats = stats;
      this.animator = animator;
      this.stateMachine = stateMachine;
      this.landingRef = new Vec2();
   }

   @Override
   public final void enter() {
      Vec2 velocity = this.stats.getVelocity();
      velocity.x = 0;
      // An upward kick of about 10 px per tick in 16.16, where y grows downward.
      velocity.y = -660000;
      // The end check below measures from this entry point.
      this.landingRef.copyFrom(this.stats.pos);
      this.animator.handleInput(7, true);
   }

   @Override
   public final void exit() {
   }

   @Override
   public final void update() {
      Vec2 pos = this.stats.pos;
      Vec2 velocity = this.stats.getVelocity();
      velocity.y += FrameTimer.baseSpeed;
      if(velocity.y > FrameTimer.baseAccel) {
         velocity.y = FrameTimer.baseAccel;
      }

      pos.add(velocity);
      int halfHeight = GameConstants.worldHeightFixed >> 1;
      // Fires once the player is half a world height below the point where the fall started.
      if(pos.y > this.landingRef.y + halfHeight) {
         LevelScreen.enterResultState(false);
      }

   }
}
