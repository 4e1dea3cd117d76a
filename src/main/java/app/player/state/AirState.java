/*
 * Runs the player while off a platform. enter picks a rising or falling phase from the vertical
 * velocity. update applies horizontal control, then either the jump hold or gravity, then either
 * lands on a platform found by a raycast along the velocity or moves the position to a probe
 * pushed out of walls, ceilings and level bounds. The phase and jump-hold flags live here, while
 * position, velocity, size, stamina and platform are shared through PlayerStats. Landing hands
 * control back to StateMachine as state 0 or 1, and exit refills stamina for the current action.
 */
package app.player.state;

import app.battle.ChannelRef;
import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.FrameTimer;
import app.game.play.Player;
import app.game.play.Progress;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;
import app.geom.Rect2;
import app.input.KeyInput;
import app.util.EvtaNex;

/**
 * Airborne state.
 *
 * <p>Handles horizontal air control, a longer jump while jump input is held,
 * gravity, landing on platforms and wall, ceiling and level-bound collisions.
 */
public final class AirState extends BaseState {
   /**
    * Candidate next position, pos plus velocity, adjusted by the collision checks before being
    * copied into pos; reused every frame.
    */
   private Vec2 probe;
   /**
    * True only when entered while rising; cleared on the first frame the hold condition fails, so
    * pressing jump again later in the same rise cannot resume the hold.
    */
   private boolean wasAirborne;
   /**
    * 0 while rising, when the jump hold and ceiling checks apply; 1 while falling.
    */
   private int airPhase;
   private ChannelRef hit;
   private Rect2 hitResult;

   public AirState(PlayerStats stats, StateMachine2 animator, StateMachine stateMachine) {
      this.stats = stats;
      this.animator = animator;
      this.stateMachine = stateMachine;
      this.probe = new Vec2();
      this.hit = new ChannelRef();
      this.hitResult = new Rect2();
   }

   @Override
   public final void enter() {
      Vec2 velocity = this.stats.getVelocity();
      SequenceState platform = this.stats.platform;
      // Positive y points down, since gravity adds to y and the jump boost is negative. A
      // non-negative y velocity therefore means the player is falling or level, for example after
      // walking off an edge.
      if(velocity.y >= 0) {
         this.animator.handleInput(4, false);
         this.airPhase = 1;
         this.wasAirborne = false;
      } else {
         // A jump inherits half of the platform's motion.
         int pushX = 0;
         int pushY = 0;
         if(platform != null) {
            int platformX = platform.position.x;
            // The arithmetic shift halves with rounding toward negative infinity, e.g. 3 gives 1
            // and -3 gives -2.
            pushX = platformX >> 1;
            int platformY = platform.position.y;
            pushY = 0;
            // Only upward platform motion (negative y) is passed on; a descending platform adds
            // nothing vertically.
            if(platformY < 0) {
               pushY = platform.position.y >> 1;
            }
         }

         velocity.x += pushX;
         velocity.y += pushY;
         this.animator.handleInput(3, false);
         this.airPhase = 0;
         this.wasAirborne = true;
      }

      // Clears the flag that attachPlatform set when the player landed on this platform.
      if(platform != null) {
         platform.changed = false;
      }

   }

   @Override
   public final void exit() {
      // Refills stamina, the jump-hold budget in milliseconds, by action: 266 for actions 0 and 2,
      // 133 for 1, 100 for 3; any other action keeps the current value.
      switch(this.stats.action) {
      case 0:
         this.stats.stamina = 266;
         break;
      case 1:
         this.stats.stamina = 133;
         break;
      case 2:
         this.stats.stamina = 266;
         break;
      case 3:
         this.stats.stamina = 100;
         break;
      default:
         break;
      }

      this.animator.handleInput(5, false);
   }

   @Override
   public final void update() {
      Vec2 pos = this.stats.pos;
      Vec2 accel = this.stats.accel;
      Vec2 velocity = this.stats.getVelocity();
      Vec2 size = this.stats.size;
      int maxSpeed = this.stats.scaledMaxRunSpeed();
      // In mode 1 the analog axis sets speed directly. No input decelerates toward zero by one
      // walk step. Any nonzero axis sets velocity to the run speed scaled by the axis and turns
      // facing to the axis sign.
      if(Progress.mode == 1) {
         int axis = Player.computeSpeed();
         if(axis == 0) {
            if(velocity.x > 0) {
               velocity.x -= this.stats.scaledWalkAccel();
               if(velocity.x <= 0) {
                  velocity.x = 0;
               }
            } else {
               velocity.x += this.stats.scaledWalkAccel();
               if(velocity.x >= 0) {
                  velocity.x = 0;
               }
            }
         } else if(this.stats.facing == 0) {
            if(axis < 0) {
               velocity.x = EvtaNex.mulFixed(this.stats.scaledMaxRunSpeed(), axis);
            } else {
               this.stats.facing = 1;
               velocity.x = EvtaNex.mulFixed(this.stats.scaledMaxRunSpeed(), axis);
            }
         } else if(axis > 0) {
            velocity.x = EvtaNex.mulFixed(this.stats.scaledMaxRunSpeed(), axis);
         } else {
            this.stats.facing = 0;
            velocity.x = EvtaNex.mulFixed(this.stats.scaledMaxRunSpeed(), axis);
         }
      } else {
         // With digital control, isSinking pushes toward negative x and sets facing 0, and
         // isRising pushes toward positive x and sets facing 1. Acceleration is added only while
         // below the limit; with neither input the velocity decays toward zero without crossing
         // it.
         boolean left = Player.isSinking();
         boolean right = Player.isRising();
         if(left) {
            if(velocity.x > -maxSpeed) {
               velocity.x -= this.stats.scaledWalkAccel();
            }

            this.stats.facing = 0;
         } else if(right) {
            if(velocity.x < maxSpeed) {
               velocity.x += this.stats.scaledWalkAccel();
            }

            this.stats.facing = 1;
         } else if(velocity.x > 0) {
            velocity.x -= this.stats.scaledWalkAccel();
            if(velocity.x < 0) {
               velocity.x = 0;
            }
         } else if(velocity.x < 0) {
            velocity.x += this.stats.scaledWalkAccel();
            if(velocity.x > 0) {
               velocity.x = 0;
            }
         }
      }

      // The acceleration step can overshoot by up to one walk step, so the tick-scaled run speed
      // is enforced here; getVelocity only clamps to the unscaled maxRunSpeed.
      velocity.x = MotionMath.clamp(velocity.x, -maxSpeed, maxSpeed);
      boolean applyGravity = true;
      if(this.airPhase == 0) {
         // While rising, held jump input suspends gravity until stamina runs out.
         boolean jumpPressed = KeyInput.isKeyPressed(1);
         boolean jumpHeld = KeyInput.isKeyHeld(1);
         boolean held128 = KeyInput.isKeyHeld(128);
         boolean held256 = KeyInput.isKeyHeld(256);
         // Stamina falls by one tick per frame, so with 266 and a 33 ms tick gravity stays off for
         // nine frames; the ninth starts at 2 and ends at -31.
         if((jumpPressed || jumpHeld || held128 || held256 || this.stats.hurt || this.stats.stunned) && this.stats.stamina > 0 && this.wasAirborne) {
            this.stats.stamina -= FrameTimer.tickMs;
            applyGravity = false;
         } else {
            this.wasAirborne = false;
            applyGravity = true;
         }

         // Reaching the apex switches to the falling phase, which turns off the hold and ceiling
         // checks below.
         if(velocity.y >= 0) {
            this.airPhase = 1;
            this.animator.handleInput(4, false);
         }
      }

      if(applyGravity) {
         // Evaluates as (67878 * tickMs) >> 6; with a 33 ms tick that is 2239974 >> 6 = 34999
         // added per frame, capped at 424288.
         velocity.y += 67878 * FrameTimer.tickMs >> 6;
         int scale = this.stats.scale;
         if(velocity.y > 424288) {
            velocity.y = 424288;
         }
      }

      // The probe is tested against walls, while the raycast runs from pos along the same velocity
      // with half the width.
      this.probe.copyFrom(pos);
      this.probe.add(velocity);
      this.hit.clear();
      GameWorld world = this.stats.world;
      world.raycast(pos.x, pos.y, velocity.x, velocity.y, size.x >> 1, this.hit);
      // A platform hit snaps pos onto the track through sampleAt and ends the air state.
      // attachPlatform must come first because StateMachine.setState(1) reads stats.platform to
      // choose the walking state.
      if(this.hit.track != null) {
         this.stats.attachPlatform(this.hit.track, this.hit.startIndex, this.hit.endIndex);
         this.hit.track.sampleAt(this.hit.startIndex, this.hit.endIndex, size.x >> 1, pos);
         // Landings during action 3 spawn four kind-1 objects, spread from 2 units left to 1 unit
         // right of the feet, all moving up and outward.
         if(this.stats.action == 3) {
            world.addObject(1, pos.x - 131072, pos.y, -262144, -327680);
            world.addObject(1, pos.x - 65536, pos.y, -131072, -262144);
            world.addObject(1, pos.x, pos.y, 0, -327680);
            world.addObject(1, pos.x + 65536, pos.y, 131072, -262144);
         }

         // The probe is not copied in this branch, because pos already holds the sampled landing
         // point.
         if(velocity.x == 0) {
            this.stateMachine.setState(0);
         } else {
            this.stateMachine.setState(1);
         }
      } else {
         boolean leftBlocked = false;
         // A true result from canMove fills hitResult, and the probe is placed one unit right of
         // that rectangle. For example, half width 327680 against right edge 1000000 gives x =
         // 1327681.
         if(world.canMove(this.probe.x - (size.x >> 1), this.probe.y, this.hitResult)) {
            this.probe.x = this.hitResult.right + (size.x >> 1) + 1;
            velocity.x = 0;
            leftBlocked = true;
         }

         // A second left sample at half height catches walls the foot point misses; it is skipped
         // when the foot sample already pushed the probe.
         if(!leftBlocked && world.canMove(this.probe.x - (size.x >> 1), this.probe.y - (size.y >> 1), this.hitResult)) {
            this.probe.x = this.hitResult.right + (size.x >> 1) + 1;
            velocity.x = 0;
         }

         boolean rightBlocked = false;
         // The same two-height test on the right side places the probe one unit left of the
         // rectangle.
         if(world.canMove(this.probe.x + (size.x >> 1), this.probe.y, this.hitResult)) {
            this.probe.x = this.hitResult.left - (size.x >> 1) - 1;
            velocity.x = 0;
            rightBlocked = true;
         }

         if(!rightBlocked && world.canMove(this.probe.x + (size.x >> 1), this.probe.y - (size.y >> 1), this.hitResult)) {
            this.probe.x = this.hitResult.left - (size.x >> 1) - 1;
            velocity.x = 0;
         }

         // Ceilings are checked only while rising. Both top corners at probe.y - size.y are
         // tested, and a hit moves the probe so the head sits one unit below the rectangle's
         // bottom.
         if(this.airPhase == 0) {
            if(world.canMove(this.probe.x + (size.x >> 1), this.probe.y - size.y, this.hitResult)) {
               this.probe.y = this.hitResult.bottom + size.y + 1;
               velocity.y = 0;
            }

            if(world.canMove(this.probe.x - (size.x >> 1), this.probe.y - size.y, this.hitResult)) {
               this.probe.y = this.hitResult.bottom + size.y + 1;
               velocity.y = 0;
            }
         }

         // These are the horizontal level limits: the probe is kept so its whole width lies
         // between them, and horizontal velocity stops at either edge.
         int leftBound = world.getCellCount();
         int rightBound = world.terrain.getPixelWidth();
         if(this.probe.x - (size.x >> 1) < leftBound) {
            this.probe.x = leftBound + (size.x >> 1);
            velocity.x = 0;
         }

         if(this.probe.x + (size.x >> 1) > rightBound) {
            this.probe.x = rightBound - (size.x >> 1);
            velocity.x = 0;
         }

         // The resolved position is committed only in this airborne branch.
         pos.copyFrom(this.probe);
      }

   }
}
