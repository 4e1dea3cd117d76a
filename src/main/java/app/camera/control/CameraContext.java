/*
 * Holds the mutable state shared by the shot camera: the world, the tracked position, its velocity
 * and box size, the current track with its segment and offset, a direction and a phase.
 * ShotStateMachine and each CameraShotState read and write these public fields directly.
 * CameraSprites draws its marker at marioPos.
 */
package app.camera.control;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class CameraContext {
    public GameWorld world;

    public Vec2 marioPos;
    public Vec2 cameraPos;
    public Vec2 cameraSize;
    public Vec2 cameraVelocity;

    public SequenceState area;

    public int segment;
    public int offset;

    public int direction;
    private int speed;

    public boolean wrapAllowed;

    public int phase;

    public CameraContext(GameWorld view) {
        this.world = view;

        this.direction = 1;
        this.marioPos = new Vec2();
        this.cameraPos = new Vec2();
        this.cameraSize = new Vec2(15 << 16, 10 << 16);
        this.cameraVelocity = new Vec2();

        this.area = null;
        this.segment = 0;
        this.offset = 0;
        this.speed = 50000;
        this.wrapAllowed = true;
        this.phase = 0;
    }

    /**
     * Scales speed by the frame length. With speed 50000 and tickMs 33: 50000*64/33 = 96969, times
     * 33 = 3199977, shifted right by 6 = 49999, so roughly speed per 33-unit tick.
     */
    public final int getSpeed() {
        return (this.speed * 64 / 33 * FrameTimer.tickMs >> 6);
    }

    public final void setSegment(int seg, int off) {
        this.segment = seg;
        this.offset = off;
    }

    public final void setArea(SequenceState t, int seg, int off) {
        this.area = t;
        this.segment = seg;
        this.offset = off;
    }

    public final void setCameraPos(Vec2 finalPos) {
        this.cameraPos.copyFrom(finalPos);
    }

    /**
     * Only FallState sets phase 2, once the box has dropped past the terrain.
     */
    public final boolean isRunning() {
        return (this.phase != 2);
    }
}
