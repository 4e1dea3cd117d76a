/*
 * Runs the dash. On entry it launches the shared velocity sideways toward the side stored in
 * stateKind. Each update drops a sprite behind the player at a fixed interval and brakes the speed
 * toward zero. Reaching zero hands control to state 0, while a jump key, hurt or stunned switches
 * to airborne state 3 instead.
 */
package app.game.player;

import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.input3.KeyState;
import app.minigame.physics.Vec2;

public final class DashState extends StateBase {
    private LevelWorld sprites;
    private int timer;

    public DashState(PlayerState playerState, ScrollController moveController, StateMachine switcher) {
        this.player = playerState;
        this.motion = moveController;
        this.machine = switcher;
        this.sprites = this.player.world;
    }

    @Override
    public final void enter() {
        this.motion.setTarget(6, false);
        // Counts down by FrameTimer.frameCost each update: at 99 with frame costs of 33 it reaches
        // zero on every third update, when a trail sprite is added.
        this.timer = 99;
        Vec2 dv = this.player.velocityFor();
        if (this.player.stateKind == 0) {
            dv.x = -this.player.update();
        } else if (this.player.stateKind == 1) {
            dv.x = this.player.update();
        }
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void update() {
        Vec2 pos = this.player.position;
        Vec2 dv = this.player.velocityFor();
        Vec2 hitBox = this.player.hitBox;
        this.timer -= FrameTimer.frameCost;
        if (this.timer <= 0) {
            // The sprite is placed half a hitbox width on the side opposite the motion, so it
            // trails the player.
            this.sprites.addSprite(0, pos.x - (dv.x > 0 ? hitBox.x >> 1 : -(hitBox.x >> 1)), pos.y, 0, 0);
            this.timer = 99;
        }
        if (dv.x > 0) {
            dv.x -= this.player.walkSpeed();
            if (dv.x <= 0) {
                dv.x = 0;
                // update keeps running after this call, so a jump pressed on the same frame still
                // overrides it with state 3.
                this.machine.setState(0);
            }
        } else {
            dv.x += this.player.walkSpeed();
            if (dv.x >= 0) {
                dv.x = 0;
                this.machine.setState(0);
            }
        }
        if (KeyState.wasJustPressed(1) || KeyState.wasJustPressed(128) || KeyState.wasJustPressed(256) || this.player.hurt || this.player.stunned) {
            dv.y = this.player.gravityStep();
            this.machine.setState(3);
            int unused = this.player.moveMode;
        }
    }
}
