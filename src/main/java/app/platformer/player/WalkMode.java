/*
 * Lets a UnitModel fall and slide until it lands on a track. Each stop call adds capped gravity to
 * the speed, then sweeps with findHit from the position along the speed. A hit attaches the unit,
 * snaps it onto the track and switches to ride mode. Otherwise the moved point is pushed out of
 * walls at foot and head height on both sides before it becomes the new position.
 */
package app.platformer.player;

import b.a.a.d.p.geometry.Rect2;
import app.flow.ChannelSlot;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class WalkMode extends ControllerBase {
    private Vec2 probe;
    private ChannelSlot hit;
    private Rect2 hitInfo;

    public WalkMode(UnitModel scene, CameraView view, CameraController controller) {
        this.scene = scene;
        this.view = view;
        this.controller = controller;
        this.probe = new Vec2();
        this.hit = new ChannelSlot();
        this.hitInfo = new Rect2();
    }

    @Override
    public final void start() {
        this.view.setDrawMode(0);
    }

    @Override
    public final void stop() {
        Vec2 speed = this.scene.tempPosition;
        Vec2 pos = this.scene.position;
        Vec2 size = this.scene.origin;

        speed.y += FrameTimer.baseCost;
        if (speed.y > FrameTimer.baseLimit) {
            speed.y = FrameTimer.baseLimit;
        }

        this.probe.copyFrom(pos);
        this.probe.add(speed);

        LevelWorld grid = this.scene.owner;
        // The sweep starts at the old position, so probe only matters when no track is hit.
        grid.findHit(pos.x, pos.y, speed.x, speed.y, size.x >> 1, this.hit);

        if (this.hit.track != null) {
            this.scene.setTarget(this.hit.track, this.hit.offset, this.hit.position);
            this.hit.track.computePosition(this.hit.offset, this.hit.position, size.x >> 1, pos);
            this.controller.setMode(1); // ride mode
        } else {
            int halfWidth = size.x >> 1;
            int height = size.y;

            // Left wall check (lower)
            boolean rightImpact = false;
            boolean leftImpact = false;

            // A block at the lower left corner moves probe right, to hitInfo.right plus half the
            // width. For example, probe.x 200, half width 30 and right 180 give 210. The upper
            // left check runs only when this one missed.
            if (grid.canMoveTo(this.probe.x - halfWidth, this.probe.y, this.hitInfo)) {
                this.probe.x = this.hitInfo.right + halfWidth;
                speed.x = 0;
                rightImpact = true;
            }

            // Left wall (upper)
            if (!rightImpact) {
                if (grid.canMoveTo(this.probe.x - halfWidth, this.probe.y - height, this.hitInfo)) {
                    this.probe.x = this.hitInfo.right + halfWidth;
                    speed.x = 0;
                }
            }

            // Right wall (lower)
            if (grid.canMoveTo(this.probe.x + halfWidth, this.probe.y, this.hitInfo)) {
                this.probe.x = this.hitInfo.left - halfWidth;
                speed.x = 0;
                leftImpact = true;
            }

            // Right wall (upper)
            if (!leftImpact) {
                if (grid.canMoveTo(this.probe.x + halfWidth, this.probe.y - height, this.hitInfo)) {
                    this.probe.x = this.hitInfo.left - halfWidth;
                    speed.x = 0;
                }
            }

            pos.copyFrom(this.probe);
        }
    }
}
