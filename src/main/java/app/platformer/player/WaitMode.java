/*
 * Holds the player in the stand pose for a random delay and then switches to drop. enter also sets
 * horizontal velocity from computeSpeed, signed by direction, but this mode never applies that
 * velocity to the position.
 */
package app.platformer.player;

import app.evtanex.LcgRandom;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class WaitMode extends PlayerMode {
    private int timer;

    public WaitMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
    }

    @Override
    public final void enter() {
        Vec2 vel = this.player.velocity;

        if (this.player.direction == 1) {
            vel.x = this.player.computeSpeed();
        } else {
            vel.x = -this.player.computeSpeed();
        }
        vel.y = 0;

        // The delay is 1500 plus nextShort scaled by 1500/65536. For example, 32768 adds 750,
        // giving 2250.
        this.timer = 1500 + (LcgRandom.nextShort() * 1500 >> 16);
        this.sprites.setPose(0); // stand sprite
    }

    @Override
    public final void update() {
        this.timer -= FrameTimer.frameCost;
        if (this.timer <= 0) {
            this.machine.setState(2); // DROP
        }
    }
}
