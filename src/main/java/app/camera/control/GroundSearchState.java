/*
 * Carries out the jump begun by TimedShotState, which sets an upward velocity before switching
 * here. enter keeps that velocity and only records the starting y. Each update applies gravity and
 * moves marioPos. While rising, it bumps the box's top corners against ceilings. Once y is back at
 * or below its start, it returns to RandomStartState (mode 1).
 */
package app.camera.control;

import app.battle.GameWorld;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.geom.Rect2;

public final class GroundSearchState extends CameraShotState {
    // Y on entering this state (leave once it is reached again)
    private int startY;

    private Rect2 collisionBox;

    public GroundSearchState(CameraContext context, CameraSprites view, ShotStateMachine machine) {
        this.context = context;
        this.renderer = view;
        this.machine = machine;

        this.collisionBox = new Rect2();
    }

    @Override
    public final void enter() {
        this.renderer.setMode(2);
        this.startY = this.context.marioPos.y;
    }

    @Override
    public final void update() {
        final Vec2 vel = this.context.cameraVelocity;
        final Vec2 pos = this.context.marioPos;
        final Vec2 bounds = this.context.cameraSize;

        // Unlike FallState and WallFollowState, the fall speed is not capped here.
        vel.y += FrameTimer.baseSpeed;

        pos.add(vel);

        if (pos.y >= this.startY) {
            this.machine.setMode(1);
            return;
        }

        // Only while rising, the top-left and top-right corners are tested. A hit places the box
        // top at the ceiling's bottom and stops upward motion, so gravity then brings y back
        // toward startY.
        if (vel.y < 0) {
            final GameWorld view = this.context.world;
            if (view.canMove(pos.x - (bounds.x >> 1), pos.y - bounds.y, this.collisionBox)) {
                pos.y = this.collisionBox.bottom + bounds.y;
                vel.y = 0;
            }

            if (view.canMove(pos.x + (bounds.x >> 1), pos.y - bounds.y, this.collisionBox)) {
                pos.y = this.collisionBox.bottom + bounds.y;
                vel.y = 0;
            }
        }
    }
}
