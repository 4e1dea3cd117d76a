/*
 * Holds the player in the hurt pose for a fixed time and leaves velocity untouched. enter sets a
 * timer of 2000. Each update subtracts frameCost, and once the timer is at or below zero the mode
 * switches to wait (index 1).
 */
package app.platformer.player;

import app.fx.tween.FrameTimer;

public final class RecoilMode extends PlayerMode {
    private int timer;

    public RecoilMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
    }

    @Override
    public final void enter() {
        this.sprites.setPose(4); // hurt sprite
        this.timer = 2000; // STUN_DURATION
    }

    @Override
    public final void update() {
        this.timer -= FrameTimer.frameCost;
        if (this.timer <= 0) {
            this.machine.setState(1); // WAIT
        }
    }
}
