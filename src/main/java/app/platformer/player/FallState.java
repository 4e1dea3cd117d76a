/*
 * Moves the player through a fall. Entering zeroes horizontal speed, sets a fixed vertical speed
 * and sets both the view and the record state to 1. Each update then adds clamped gravity and
 * flags the record once the player drops past the terrain.
 */
package app.platformer.player;

import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class FallState extends Layout {
    private int fallLimit;

    public FallState(PlayerRecord level, PlayerView collider, MotionController controller) {
        this.level = level;
        this.collider = collider;
        this.controller = controller;

        // lower limit for falling
        this.fallLimit = this.level.terrain.terrain.height();
    }

    @Override
    public final void enter() {
        Vec2 velocity = this.level.velocity;

        velocity.x = 0;
        velocity.y = -250000;

        this.collider.render(1);
        this.level.state = 1;
    }

    @Override
    public final void update() {
        Vec2 position = this.level.position;
        Vec2 velocity = this.level.velocity;
        Vec2 size = this.level.size;

        velocity.y += FrameTimer.baseCost;

        if (velocity.y > FrameTimer.baseLimit) {
            velocity.y = FrameTimer.baseLimit;
        }

        position.add(velocity);

        // check if fell too far
        if (position.y - size.y > this.fallLimit) {
            // Once the top edge (position.y minus size.y) passes the terrain height read at
            // construction, the record is marked with state 2, but no controller switch happens
            // here.
            this.level.state = 2;
        }
    }


}
