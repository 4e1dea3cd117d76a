/*
 * Falling motion. Start gives the body a vel.y of -250000, the opposite sign to the per-frame
 * baseSpeed step, and switches the board to mode 1. Each update adds baseSpeed, caps vel.y at
 * baseAccel and moves the position, then sets state 2 once the body has passed the terrain height.
 */
package app.camera.control;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class DropMode extends CameraMode {
    private int fallLimit;

    public DropMode(CameraState2 stateobj, BoardView mapobj, ModeController ctrlobj) {
        this.state = stateobj;
        this.map = mapobj;
        this.controller = ctrlobj;
        // The terrain height is read once here, so a later change to it does not move the limit.
        this.fallLimit = this.state.map.terrain.getPixelHeight();
    }

    @Override
    public final void start() {
        Vec2 vel = this.state.velocity;
        vel.x = 0;
        vel.y = -250000;
        this.map.setMode(1);
        this.state.state = 1;
    }

    @Override
    public final void update() {
        Vec2 pos = this.state.pos;
        Vec2 vel = this.state.velocity;
        Vec2 size = this.state.size;
        vel.y += FrameTimer.baseSpeed;
        if (vel.y > FrameTimer.baseAccel) {
            vel.y = FrameTimer.baseAccel;
        }
        pos.add(vel);
        // pos.y minus size.y is the far edge of the box, so state 2 is set only once the whole
        // height lies beyond fallLimit.
        if (pos.y - size.y > this.fallLimit) {
            this.state.state = 2;
        }
    }
}
