/*
 * Advances the player on open ground each frame. Gravity is added and clamped, then a sweep along
 * the velocity looks for a track; a hit snaps the player onto it and switches the controller to
 * rail state. Without a hit, the proposed position is pushed out of walls on the left side and
 * then the right side, each tested at foot and head height, and only then copied into the record.
 * The three fields are scratch objects reused by every update.
 */
package app.platformer.player;

import app.flow.ChannelSlot;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;
import b.a.a.d.p.geometry.Rect2;

public final class GroundState extends Layout {
    private Vec2 position;
    private ChannelSlot hitResult;
    private Rect2 probe;

    public GroundState(PlayerRecord level, PlayerView collider, MotionController controller) {
        this.level = level;
        this.collider = collider;
        this.controller = controller;

        this.position = new Vec2();
        this.hitResult = new ChannelSlot();
        this.probe = new Rect2();
    }

    @Override
    public final void enter() {
        this.collider.render(0);
    }

    @Override
    public final void update() {
        Vec2 velocity = this.level.velocity;
        Vec2 playerPos = this.level.position;
        Vec2 size = this.level.size;

        // apply gravity
        velocity.y += FrameTimer.baseCost;

        if (velocity.y > FrameTimer.baseLimit) {
            velocity.y = FrameTimer.baseLimit;
        }

        // calculate proposed position
        this.position.copyFrom(playerPos);
        this.position.add(velocity);

        LevelWorld ctx = this.level.terrain;
        // The sweep starts from the current position, not the proposed one, and covers the full
        // velocity with half the width as radius; its result lands in hitResult.
        ctx.findHit(
                playerPos.x,
                playerPos.y,
                velocity.x,
                velocity.y,
                size.x >> 1,
                this.hitResult
        );

        if (this.hitResult.track != null) {
            this.level.setTrack(
                    this.hitResult.track,
                    this.hitResult.offset,
                    this.hitResult.position
            );

            // The snapped point is written straight into the record's position, so this.position
            // is discarded on this path.
            this.hitResult.track.computePosition(
                    this.hitResult.offset,
                    this.hitResult.position,
                    size.x >> 1,
                    playerPos // apply immediate adjustment
            );

            // lock onto track (0=ground, 1=rail)
            this.controller.setState(1);
        } else {
            boolean hit;
            // handle collisions with walls
            hit = ctx.canMoveTo(
                    this.position.x - (size.x >> 1),
                    this.position.y,
                    this.probe
            );

            if (hit) {
                // A true result is treated as a blocking rect held in probe, and the left edge is
                // moved to its right side; for example, half-width 10 and probe.right 100 give
                // position.x 110.
                this.position.x = this.probe.right + (size.x >> 1);
                velocity.x = 0;
            }

            // check again at head height
            if (!hit && ctx.canMoveTo(
                    this.position.x - (size.x >> 1),
                    this.position.y - size.y,
                    this.probe
            )) {
                // Head height is tested only when the foot test found nothing, so each side is
                // pushed at most once.
                this.position.x = this.probe.right + (size.x >> 1);
                velocity.x = 0;
            }

            hit = ctx.canMoveTo(
                    this.position.x + (size.x >> 1),
                    this.position.y,
                    this.probe
            );

            if (hit) {
                this.position.x = this.probe.left - (size.x >> 1);
                velocity.x = 0;
            }

            if (!hit && ctx.canMoveTo(
                    this.position.x + (size.x >> 1),
                    this.position.y - size.y,
                    this.probe
            )) {
                this.position.x = this.probe.left - (size.x >> 1);
                velocity.x = 0;
            }

            playerPos.copyFrom(this.position);
        }
    }
}
