/*
 * Holds the player's shared mutable data: position, the vector every state uses as velocity, the
 * hitbox, the supporting platform and tuning values. States read and write these fields directly.
 * The step methods turn the per-33-ms tuning values into per-frame amounts using
 * FrameTimer.frameCost.
 */
package app.game.player;

import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

public final class PlayerState {
    public LevelWorld world;
    public Vec2 position;
    /**
     * Only addImpulse writes this; the states move the player through target, which velocityFor
     * returns.
     */
    public Vec2 velocity;
    public Vec2 hitBox;
    public Vec2 target;
    public ChannelTrack platform;
    public int dirX;
    public int dirY;
    public int lives;
    public boolean dead;
    private Vec2 pending;
    public boolean grounded;
    public boolean hurt;
    public boolean stunned;
    public int moveMode;
    public int maxWalk;
    public int maxRun;
    public int jumpSpeed;
    public int fallSpeed;
    public int brakeSpeed;
    public int dashSpeed;
    public int gravity;
    public int energy;
    public int maxY;
    /**
     * Facing used by the ground, dash and air states: 0 for left, 1 for right.
     */
    int stateKind = 1;

    public PlayerState(LevelWorld world) {
        this.world = world;
        this.position = new Vec2();
        this.velocity = new Vec2();
        this.hitBox = new Vec2(655360, 2031616);
        this.target = new Vec2();
        this.platform = null;
        this.dirX = 0;
        this.dirY = 0;
        this.lives = 3;
        this.dead = false;
        this.pending = null;
        this.grounded = false;
        this.hurt = false;
        this.stunned = false;
        this.moveMode = 0;
        this.maxWalk = 23000;
        this.maxRun = 220840;
        this.jumpSpeed = 163000;
        this.fallSpeed = 40000;
        this.brakeSpeed = 13000;
        this.dashSpeed = 64000;
        this.gravity = -360000;
        this.energy = 266;
        this.maxY = 65536;
    }

    public final Vec2 velocityFor() {
        // Clamping on every access keeps horizontal speed within plus or minus maxRun, whichever
        // state changed it since the last call.
        this.target.x = MathUtil.clamp(this.target.x, -this.maxRun, this.maxRun);
        return this.target;
    }

    public final void setDirection(int dirX, int dirY) {
        this.dirX = dirX;
        this.dirY = dirY;
    }

    public final void attachPlatform(ChannelTrack p, int tval, int twd) {
        this.platform = p;
        this.dirX = tval;
        this.dirY = twd;
        // Marks the platform as carrying the player; WalkState.enter clears it again on takeoff.
        this.platform.tickReady = true;
    }

    public final void addImpulse(Vec2 d1) {
        this.velocity.copyFrom(d1);
    }

    public final boolean canJump() {
        return this.lives > 0;
    }

    // The step methods scale a per-33-ms value by the current frame time.
    public final int update() {
        // Each step method scales the field in its own expression, not the one its name suggests;
        // here it is jumpSpeed. The shift by 6 keeps precision through the divide: with 163000 and
        // frameCost 33, 10432000 / 33 = 316121, and times 33 then shifted back gives 162999.
        return (this.jumpSpeed << 6) / 33 * FrameTimer.frameCost >> 6;
    }

    public final int exit() {
        return (this.maxRun << 6) / 33 * FrameTimer.frameCost >> 6;
    }

    public final int enter() {
        return (this.maxWalk << 6) / 33 * FrameTimer.frameCost >> 6;
    }

    public final int walkSpeed() {
        return (this.fallSpeed << 6) / 33 * FrameTimer.frameCost >> 6;
    }

    public final int fallStep() {
        return (this.brakeSpeed << 6) / 33 * FrameTimer.frameCost >> 6;
    }

    public final int gravityStep() {
        return (this.gravity << 6) / 33 * FrameTimer.frameCost >> 6;
    }
}
