/*
 * Follows the target player with a camera position. A horizontal lead offset eases toward one of
 * three values, chosen by run speed and by rising or sinking, and a vertical offset comes from
 * height; the result is then clamped to map bounds. The constructor centers on the target once.
 * update() runs once per frame and does nothing while canJump() is false. isOnScreen is a static
 * culling test that the sprite behaviors share.
 */
package app.battle;

import app.player.state.PlayerStats;
import app.game.play.FrameTimer;
import app.game.play.GameConstants;
import app.game.play.Player;
import app.game.play.motion.MotionMath;
import app.game.play.motion.Vec2;
import app.util.EvtaNex;

public final class CameraFollower {
    private PlayerStats target;
    Vec2 position;
    private int offsetX;
    private int baseX;
    private int smoothY;
    private int baseY;
    private int limitY;
    private int shake;
    private int mode;
    private int prevShake;
    private int shakeTarget;
    private int phase;

    /**
     * X is bounded by offsetX and by startX minus one screen width; Y is bounded by 0 and by
     * startY minus one screen height. mode starts at 1, so the first update starts an easing only
     * if the player is already fast, rising or sinking.
     */
    public CameraFollower(PlayerStats target, int offsetX, int startX, int startY) {
        this.target = target;
        this.position = new Vec2();
        Vec2 headPos = this.target.pos;
        this.position.set(
                headPos.x - GameConstants.halfScreenWidthFixed,
                headPos.y - GameConstants.halfScreenHeightFixed
        );
        this.offsetX = offsetX;
        this.baseX = startX - GameConstants.screenWidthFixed;
        this.smoothY = 0;
        this.baseY = startY;
        this.limitY = startY - GameConstants.screenHeightFixed;
        this.shake = 0;
        this.prevShake = 0;
        this.shakeTarget = 0;
        this.phase = 0;
        this.mode = 1;
    }

    /**
     * True when the rectangle overlaps the 480 by 320 screen; x = -64 with width 64 still counts,
     * while x = 480 does not.
     */
    public static boolean isOnScreen(int screenX, int screenY, int frameWidth, int frameHeight) {
        return (screenX + frameWidth) >= 0 && (480) > screenX
                && (screenY + frameHeight) >= 0 && (320) > screenY;
    }

    public final void update() {
        if (target.canJump()) {
            Vec2 headPos = target.pos;
            Vec2 vel = target.getVelocity();

            // 根据速度确定目标抖动模式
            if (vel.x > -(target.scaledMaxRunSpeed() >> 1) && !Player.isSinking()) {
                if (vel.x < (target.scaledMaxRunSpeed() >> 1) && !Player.isRising()) {
                    // shakeTarget is stored relative to prevShake, so the easing aims at 0,
                    // 0x320000 or -0x320000 from wherever shake was left. phase resets only on a
                    // mode change, so steady motion does not restart the easing.
                    if (mode != 1) {
                        prevShake   = shake;
                        shakeTarget = -prevShake;
                        phase       = 0;
                        mode        = 1;
                    }
                } else {
                    if (mode != 2) {
                        prevShake   = shake;
                        shakeTarget = 0x320000 - prevShake;
                        phase       = 0;
                        mode        = 2;
                    }
                }
            } else {
                if (mode != 0) {
                    prevShake   = shake;
                    shakeTarget = -0x320000 - prevShake;
                    phase       = 0;
                    mode        = 0;
                }
            }

            // 推进相位并阻尼到抖动目标
            if (phase < 0x10000) {
                // With tickMs 16 this adds 436, so phase passes 0x10000 after about 151 frames.
                phase += (FrameTimer.tickMs * 0x6D1) >> 6;
                shake = prevShake + MotionMath.dampen(phase, shakeTarget);
            }

            // 根据垂直位置计算额外的屏幕偏移
            int vFactor    = EvtaNex.divFixed(headPos.y, baseY);
            int extraOffset = EvtaNex.mulFixed(
                    0x10000 - vFactor,
                    GameConstants.halfScreenHeightFixed >> 1
            );

            // 初始相机位置
            int rawX = headPos.x - GameConstants.halfScreenWidthFixed + shake;
            int rawY = headPos.y - EvtaNex.mulFixed(GameConstants.halfScreenHeightFixed, 0x18000)
                    + extraOffset;

            // 限制在地图范围内
            int clampedX = MotionMath.clamp(rawX, offsetX, baseX);
            int clampedY = MotionMath.clamp(rawY, smoothY, limitY);

            position.set(clampedX, clampedY);
        }
    }
}
