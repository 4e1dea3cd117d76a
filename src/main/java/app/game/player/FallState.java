/*
 * Plays the fall that ends a level. Entry stops horizontal motion and sets a large negative
 * vertical velocity. Each update then adds gravity up to a cap and moves the player with no
 * collision checks. Once the player is more than half of Constants.limitYLarge below where the
 * fall began, it calls LevelScreen.finishLevel(false).
 */
package app.game.player;

import app.fx.tween.Constants;
import app.fx.tween.FrameTimer;
import app.fx.tween.LevelScreen;
import app.minigame.physics.Vec2;

public final class FallState extends StateBase {
    private Vec2 startPos;

    public FallState(PlayerState playerState, ScrollController moveController, StateMachine switcher) {
        this.player = playerState;
        this.motion = moveController;
        this.machine = switcher;
        this.startPos = new Vec2();
    }

    @Override
    public final void enter() {
        Vec2 dv = this.player.velocityFor();
        dv.x = 0;
        dv.y = -660000;
        // The depth check measures from this copy, not from the live position.
        this.startPos.copyFrom(this.player.position);
        this.motion.setTarget(7, true);
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void update() {
        Vec2 pos = this.player.position;
        Vec2 dv = this.player.velocityFor();
        dv.y += FrameTimer.baseCost;
        if (dv.y > FrameTimer.baseLimit) {
            dv.y = FrameTimer.baseLimit;
        }
        pos.add(dv);
        if (pos.y > this.startPos.y + (Constants.limitYLarge >> 1)) {
            LevelScreen.finishLevel(false);
        }
    }
}
