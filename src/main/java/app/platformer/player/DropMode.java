package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class DropMode extends PlayerMode {
    private int remaining;

    public DropMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
    }

    /**
     * Holds the player still with no velocity for a moment.
     * No gravity applied — just waits. When the timer expires, pops up and enters state 3.
     */
    @Override
    public final void enter() {
        Vec2 vel = this.player.velocity;
        vel.x = 0;
        vel.y = 0;
        this.sprites.setPose(1); // walk sprite
        // Counts down by frameCost on each update rather than by update count.
        this.remaining = 1500; // DROP_DURATION
    }

    @Override
    public final void update() {
        Vec2 vel = this.player.velocity;

        this.remaining -= FrameTimer.frameCost;
        if (this.remaining <= 0) {
            // Auto-exit: small upward pop, transition to wall mode
            vel.y = (-256 * 5000) * FrameTimer.frameCost >> 6; // POPUP_SPEED
            // WallMode.enter leaves velocity alone, so this pop carries into it.
            this.machine.setState(3);
        }
    }
}
