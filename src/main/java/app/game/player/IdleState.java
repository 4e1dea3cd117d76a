/*
 * Keeps the player standing still: entry zeroes the shared velocity, and each update checks input
 * in priority order. Jump keys, hurt or stunned come first and send the player to airborne state 3
 * with gravityStep() as vertical speed; left or right comes next, records the facing in stateKind
 * (0 left, 1 right) and switches to state 1.
 */
package app.game.player;

import app.fx.tween.DirectionInput;
import app.input3.KeyState;
import app.minigame.physics.Vec2;

public final class IdleState extends StateBase {
    public IdleState(PlayerState playerState, ScrollController moveController, StateMachine switcher) {
        this.player = playerState;
        this.motion = moveController;
        this.machine = switcher;
    }

    @Override
    public final void enter() {
        Vec2 dv = this.player.velocityFor();
        dv.x = 0;
        dv.y = 0;
        this.motion.setTarget(0, false);
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void update() {
        if (KeyState.wasJustPressed(1) || KeyState.wasJustPressed(128) || KeyState.wasJustPressed(256) || this.player.hurt || this.player.stunned) {
            this.player.velocityFor().y = this.player.gravityStep();
            // gravityStep() scales the negative gravity value, so this vertical speed is negative.
            this.machine.setState(3);
            int unused = this.player.moveMode;
        } else if (DirectionInput.isMovingLeft()) {
            this.player.stateKind = 0;
            this.machine.setState(1);
        } else if (DirectionInput.isMovingRight()) {
            this.player.stateKind = 1;
            this.machine.setState(1);
        }
    }
}
