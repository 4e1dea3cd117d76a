package app.flow;

import app.evtanex.EvtaNex;
import app.fx.tween.Constants;
import app.fx.tween.FrameTimer;
import app.fx.tween.PlayerController;
import app.game.player.PlayerState;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

/**
 * Follows the player with the view, drifting ahead in the direction of movement and clamping
 * the view to the level bounds.
 */
public final class CameraFollow {
    /** Lower horizontal bound of the view. */
    private int startX;

    /** Upper horizontal bound of the view. */
    private int startY;

    /** Lower vertical bound of the view. */
    private int offsetX;

    /** Upper vertical bound of the view. */
    private int offsetY;

    private int height;

    Vec2 position;

    private PlayerState actor;

    /** Current horizontal look-ahead. */
    private int drift;

    /** 0 = moving left, 1 = standing, 2 = moving right. */
    private int phase;

    /** Interpolation progress, 16.16 fixed point. */
    private int timer;

    /** Look-ahead at the start of the current interpolation. */
    private int targetDrift;

    /** Look-ahead change over the current interpolation. */
    private int driftVelocity;

    /**
     * @param actor the followed player
     * @param startX the lower horizontal bound
     * @param startY the level extent used for the upper horizontal bound
     * @param colCount the level height
     */
    public CameraFollow(PlayerState actor, int startX, int startY, int colCount) {
        this.actor = actor;
        position = new Vec2();
        // Starts centred on the player, with no look-ahead and no clamping until the first update.
        Vec2 centre = this.actor.position;
        position.set(
            centre.x - Constants.halfWidthFixed, centre.y - Constants.halfHeightFixed);
        this.startX = startX;
        // Subtracting a screen width keeps the view's right edge inside the level extent.
        this.startY = startY - Constants.screenWidthFixed;
        this.offsetX = 0;
        this.height = colCount;
        // Likewise, the view's bottom edge stops at the level height.
        this.offsetY = height - Constants.screenHeightFixed;

        this.drift = 0;
        this.targetDrift = 0;
        this.driftVelocity = 0;
        this.timer = 0;
        this.phase = 1;
    }

    /** Whether a rectangle at the given screen position overlaps the 960x540 screen. */
    public static boolean isOnScreen(int ex, int ey, int ew, int eh) {
        // Near edges are inclusive: a rect ending exactly at x = 0 counts as visible, one starting
        // at x = 960 does not.
        return ex + ew >= 0 && 960 > ex && ey + eh >= 0 && 540 > ey;
    }

    /** Advances the camera by one frame. */
    public final void update() {
        // While the player cannot jump, the view, look-ahead and timer all hold still.
        if (actor.canJump()) {
            Vec2 pos = this.actor.position;
            Vec2 vp = this.actor.velocityFor();
            // look-ahead target: 0 when standing, +/-50.0 (16.16 fixed point) when moving
            if (vp.x > -(this.actor.exit() >> 1) && !PlayerController.isMovingLeft()) {
                if (vp.x < (this.actor.exit() >> 1) && !PlayerController.isMovingRight()) {
                    // Re-entering the current phase does not restart the blend. Each change starts
                    // from the current drift, so the view never jumps.
                    if (this.phase != 1) {
                        this.targetDrift = this.drift;
                        this.driftVelocity = -this.targetDrift;
                        this.timer = 0;
                        this.phase = 1;
                    }
                } else if (this.phase != 2) {
                    this.targetDrift = this.drift;
                    // 3276800 is 50 << 16, so the blend covers the distance from the current drift
                    // to +50.0.
                    this.driftVelocity = 3276800 - this.targetDrift;
                    this.timer = 0;
                    this.phase = 2;
                }
            } else if (this.phase != 0) {
                this.targetDrift = this.drift;
                this.driftVelocity = -3276800 - this.targetDrift;
                this.timer = 0;
                this.phase = 0;
            }

            // The timer is checked before it is stepped, so it can end slightly past 1 << 16. With
            // a frameCost of 64, each step adds 1745, and about 38 frames finish the blend.
            if (this.timer < 1 << 16) {
                this.timer += (1745 * FrameTimer.frameCost) >> 6;
                this.drift = this.targetDrift + MathUtil.scaleBy(this.timer, this.driftVelocity);
            }

            // In 16.16, this is a quarter screen height when pos.y is 0 and shrinks to 0 when
            // pos.y reaches height.
            int parallax = EvtaNex.mul((1 << 16) - EvtaNex.div(pos.y, height), Constants.halfHeightFixed >> 1);
            int targetX = pos.x - Constants.halfWidthFixed + this.drift;
            // Without parallax the player sits three quarters down the view; at the top of the
            // level the parallax lifts the view so the player sits at mid-screen.
            int targetY = pos.y - EvtaNex.mul(Constants.halfHeightFixed, (1 << 16) + (1 << 15)) + parallax;

            int clampedX = MathUtil.clamp(targetX, this.startX, this.startY);
            int clampedY = MathUtil.clamp(targetY, this.offsetX, this.offsetY);

            this.position.set(clampedX, clampedY);
        }
    }
}
