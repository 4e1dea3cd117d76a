package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class AirMode extends PlayerMode {
    private int threshold;

    public AirMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
        // The terrain's bottom edge is cached once, when the mode is built.
        this.threshold = this.player.terrain.terrain.getBottomY();
    }

    /**
     * Launches the player upward with jump velocity (-250000), switches to
     * pose 5 and sets state to 1.
     */
    @Override
    public final void enter() {
        Vec2 vel = this.player.velocity;
        vel.x = 0;
        vel.y = -250000; // JUMP_VELOCITY
        this.sprites.setPose(5); // impact effect
        this.player.state = 1; // ACTIVE
    }

    /**
     * Applies gravity each frame. When the player's top has fallen below the
     * terrain's limit, sets state 2 (no longer active).
     */
    @Override
    public final void update() {
        Vec2 pos = this.player.position;
        Vec2 vel = this.player.velocity;
        Vec2 size = this.player.size;

        // Fall speed is clamped at baseLimit before the position is integrated.
        vel.y += FrameTimer.baseCost;
        if (vel.y > FrameTimer.baseLimit) {
            vel.y = FrameTimer.baseLimit;
        }

        pos.add(vel);

        if (pos.y - size.y > this.threshold) {
            // AirMode never changes the machine's state index; isActive goes false from here on.
            this.player.state = 2; // no longer active
        }
    }
}
