/*
 * Holds the player data that every state reads and writes: position, velocity, size, platform
 * attachment, flags, action, facing, and tuning values in 16.16 fixed point. The scaled getters
 * turn a per-33 ms tuning value into the amount for the current FrameTimer.tickMs, so state code
 * can apply them once per frame.
 */
package app.player.state;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.FrameTimer;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;

/**
 * Data shared by all player states.
 *
 * <p>Holds movement tuning in 16.16 fixed point, state flags, position and
 * velocity vectors, the current action and the facing direction.
 */
public final class PlayerStats {
   public GameWorld world;
   public Vec2 pos;
   public Vec2 accel;
   public Vec2 size;
   public Vec2 velocity;
   public SequenceState platform;
   public int offsetX;
   public int offsetY;
   public int jumpsLeft;
   public boolean grounded;
   private Vec2 cache;
   public boolean controlled;
   public boolean hurt;
   public boolean stunned;
   public int action;
   public int walkAccel;
   public int maxRunSpeed;
   public int maxFallSpeed;
   public int airAccel;
   public int friction;
   public int jumpForce;
   public int jumpBoost;
   public int stamina;
   public int scale;
   /**
    * 0 faces negative x and 1 faces positive x, as the states use it.
    */
   int facing = 1;

   public PlayerStats(GameWorld world) {
      this.world = world;
      this.pos = new Vec2();
      this.accel = new Vec2();
      // The player is 10 by 31 units in 16.16. States use half the width as the side offset and
      // the full height to reach the head.
      this.size = new Vec2(655360, 2031616);
      this.velocity = new Vec2();
      this.platform = null;
      this.offsetX = 0;
      this.offsetY = 0;
      this.jumpsLeft = 3;
      this.grounded = false;
      this.cache = null;
      this.controlled = false;
      this.hurt = false;
      this.stunned = false;
      this.action = 0;
      this.walkAccel = 23000;
      this.maxRunSpeed = 220840;
      this.maxFallSpeed = 163000;
      this.airAccel = 40000;
      this.friction = 13000;
      this.jumpForce = 64000;
      this.jumpBoost = -360000;
      // Starts at 266, the same value AirState.exit restores for actions 0 and 2.
      this.stamina = 266;
      this.scale = 65536;
   }

   public final int scaledWalkAccel() {
      // (v << 6) / 33 * tickMs >> 6 keeps six extra bits through the divide. For walkAccel 23000
      // at tickMs 33, 1472000 / 33 = 44606, times 33 = 1471998, shifted right gives 22999.
      return (this.walkAccel << 6) / 33 * FrameTimer.tickMs >> 6;
   }

   /**
    * Returns the shared velocity vector after clamping its horizontal axis to
    * maxRunSpeed.
    */
   public final Vec2 getVelocity() {
      // Clamps on every call, so callers always see a horizontal speed within the unscaled
      // maxRunSpeed.
      this.velocity.x = MotionMath.clamp(this.velocity.x, -this.maxRunSpeed, this.maxRunSpeed);
      return this.velocity;
   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final void attachPlatform(SequenceState platform, int offsetX, int offsetY) {
      this.platform = platform;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      // Marks the platform as occupied; AirState.enter clears the flag when the player leaves it.
      this.platform.changed = true;
   }

   public final void addAcceleration(Vec2 value) {
      this.accel.copyFrom(value);
   }

   public final boolean canJump() {
      return this.jumpsLeft > 0;
   }

   public final int scaledMaxRunSpeed() {
      return (this.maxRunSpeed << 6) / 33 * FrameTimer.tickMs >> 6;
   }

   public final int scaledMaxFallSpeed() {
      return (this.maxFallSpeed << 6) / 33 * FrameTimer.tickMs >> 6;
   }

   public final int scaledAirStep() {
      return (this.airAccel << 6) / 33 * FrameTimer.tickMs >> 6;
   }

   public final int scaledFriction() {
      return (this.friction << 6) / 33 * FrameTimer.tickMs >> 6;
   }

   public final int scaledJumpBoost() {
      // jumpBoost is negative and the right shift rounds down, so at a 33 ms tick -360000 comes
      // back as -360000.
      return (this.jumpBoost << 6) / 33 * FrameTimer.tickMs >> 6;
   }
}
