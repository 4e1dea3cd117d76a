/*
 * Runs a short hop from where the mode is entered: it shows the jump pose, applies gravity with no
 * cap, and returns to wait once the player is back at the starting height. While the player rises,
 * each head corner is tested, and a block clamps the top to the block's bottom edge and stops
 * upward speed.
 */
package app.platformer.player;

import b.a.a.d.p.geometry.Rect2;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class WallMode extends PlayerMode {
    private int startY;
    private Rect2 hitInfo;

    public WallMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
        this.hitInfo = new Rect2();
    }

    @Override
    public final void enter() {
        this.sprites.setPose(2); // jump sprite
        this.startY = this.player.position.y;
    }

    @Override
    public final void update() {
        Vec2 vel = this.player.velocity;
        Vec2 pos = this.player.position;
        Vec2 size = this.player.size;

        vel.y += FrameTimer.baseCost;
        pos.add(vel);

        // Reaching startY or lower ends the hop, so the hop only lasts when an upward velocity is
        // set before entry, as DropMode does.
        if (pos.y >= this.startY) {
            this.machine.setState(1);
        } else if (vel.y < 0) {
            LevelWorld grid = this.player.terrain;

            if (grid.canMoveTo(pos.x - (size.x >> 1), pos.y - size.y, this.hitInfo)) {
                pos.y = this.hitInfo.bottom + size.y;
                vel.y = 0;
            }

            if (grid.canMoveTo(pos.x + (size.x >> 1), pos.y - size.y, this.hitInfo)) {
                pos.y = this.hitInfo.bottom + size.y;
                vel.y = 0;
            }
        }
    }
}
