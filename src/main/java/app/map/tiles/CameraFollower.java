/*
 * Computes a camera focus point that trails a CarState's position. The constructor places focus a
 * quarter screen up and left of the position and stores the clamp bounds. follow, called per
 * frame, picks a horizontal lead mode from the clamped velocity and left/right input, eases a
 * horizontal offset toward that lead, adds a vertical lift that depends on height, then clamps the
 * result into the bounds.
 */
package app.map.tiles;

import app.animation2.PhysicsConstants;
import app.control.state.CarState;
import app.game.logic.state.EvtaNex;
import app.game.logic.state.Vec2;

import static app.util.FixedPoint.fixedDiv;
import static app.util.FixedPoint.fixedMul;

public final class CameraFollower {
    Vec2 focus;
    private int originX;
    private int originY;
    private int cameraY;
    private int targetY;
    private int maxY;
    private int shake;
    private int baseOffset;
    private int velocity;
    private int timer;
    private int mode;
    private CarState stage;

    public CameraFollower(CarState stage, int originX, int originY, int targetY) {
        this.stage = stage;
        focus = new Vec2();
        Vec2 position = this.stage.position;
        focus.set(position.vecX - PhysicsConstants.quarterWidthFixed, position.vecY - PhysicsConstants.quarterHeightFixed);
        this.originX = originX;
        this.originY = originY - PhysicsConstants.halfWidthFixed;
        cameraY = 0;
        this.targetY = targetY;
        maxY = targetY - PhysicsConstants.halfHeightFixed;
        shake = 0;
        baseOffset = 0;
        velocity = 0;
        timer = 0;
        mode = 1;
    }

    /**
     * True when a w-by-h box at (x, y) overlaps a 1280 by 752 area; e.g. x=-100 with w=128 still
     * counts because -100+128 is not below 0, while x=1280 does not.
     */
    public static boolean isOnScreen(int x, int y, int w, int h) {
        if (x + w < 0 || 1280 <= x) return false;
        return y + h >= 0 && 752 > y;
    }

    public final void follow() {
        if (stage.hasJumpsLeft()) {
            Vec2 position = stage.position;
            Vec2 clamped = stage.getClampedVelocity();
            // Mode 0 is chosen when moving left faster than half of getSpeedG or holding left,
            // mode 2 likewise for right, and mode 1 otherwise.
            if (clamped.vecX > -(stage.getSpeedG() >> 1) && !app.animation2.PlayerInput.isLeftActive()) {
                if (clamped.vecX < stage.getSpeedG() >> 1 && !app.animation2.PlayerInput.isRightActive()) {
                    if (mode != 1) {
                        // On every mode switch the ease restarts from the current shake and
                        // velocity holds the remaining distance to the new target (0, +3276800 or
                        // -3276800), so the offset never jumps.
                        baseOffset = shake;
                        velocity = -baseOffset;
                        timer = 0;
                        mode = 1;
                    }
                } else if (mode != 2) {
                    baseOffset = shake;
                    velocity = 3276800 - baseOffset;
                    timer = 0;
                    mode = 2;
                }
            } else if (mode != 0) {
                baseOffset = shake;
                velocity = -3276800 - baseOffset;
                timer = 0;
                mode = 0;
            }
            // Once timer passes 65536 shake stays at its last value until the next mode switch
            // resets timer to 0.
            if (timer < 65536) {
                timer += app.animation2.FrameTimer.frameRate * 1745 >> 6;
                shake = baseOffset + EvtaNex.scaleFixed(timer, velocity);
            }
            // Under 16.16 arithmetic lift is quarterHeightFixed/2 at vecY 0 and falls to 0 when
            // vecY reaches targetY.
            int lift = fixedMul(65536 - fixedDiv(position.vecY, targetY), PhysicsConstants.quarterHeightFixed >> 1);
            int tx = position.vecX - PhysicsConstants.quarterWidthFixed + shake;
            int ty = position.vecY - fixedMul(PhysicsConstants.quarterHeightFixed, 98304) + lift;
            // x is bounded by originX and the stored originY (already reduced by halfWidthFixed),
            // y by cameraY and maxY.
            int clampX = EvtaNex.clamp(tx, originX, originY);
            int clampY = EvtaNex.clamp(ty, cameraY, maxY);
            focus.set(clampX, clampY);
        }
    }
}
