/*
 * Drives one patrolling sprite through a four-state cycle and draws the matching timeline.
 * update() picks walk while the body's changed flag is set and idle otherwise. It switches to the
 * attack timeline once scale drops to 0 or below, holds that timeline after it finishes, and
 * rewinds everything when scale turns positive again. onTouch draws the sprite at a screen offset
 * computed from the body's second point and the given point, skipping it when it is off screen.
 */
package app.battle;

import app.game.play.FrameTimer;
import app.game.play.GameConstants;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class PatrolBehavior extends SpriteBehavior {
    private int state;
    private Timeline idleSprite;
    private Timeline walkSprite;
    private Timeline attackSprite;
    private int range;

    public PatrolBehavior(SpriteParams params) {
        this.params = params;
        // Only variants 0, 1 and 2 load timelines; range is set to the small, medium or large
        // frame size to match.
        switch (params.variant) {
            case 0:
                this.idleSprite   = Timeline.load((short)12875);
                this.walkSprite   = Timeline.load((short)12876);
                this.attackSprite = Timeline.load((short)12877);
                this.range        = SpriteParams.frameSizeSmall;
                break;
            case 1:
                this.idleSprite   = Timeline.load((short)12878);
                this.walkSprite   = Timeline.load((short)12879);
                this.attackSprite = Timeline.load((short)12880);
                this.range        = SpriteParams.frameSizeMedium;
                break;
            case 2:
                this.idleSprite   = Timeline.load((short)12881);
                this.walkSprite   = Timeline.load((short)12882);
                this.attackSprite = Timeline.load((short)12883);
                this.range        = SpriteParams.frameSizeLarge;
                break;
        }

        // 停用所有音效，并重置动画
        this.idleSprite.stopVoices(false);
        this.idleSprite.rewind(0);
        this.walkSprite.stopVoices(false);
        this.walkSprite.rewind(0);
        this.attackSprite.stopVoices(false);
        this.attackSprite.rewind(0);

        this.state = 0;
    }

    @Override
    public final void update() {
        int scale = this.params.scale;
        switch (this.state) {
            case 0:
            // The scale check runs after the walk choice, so a moving sprite whose scale is 0
            // still goes to state 2 in the same update.
            case 1:
                if (this.params.body.changed) {
                    this.state = 1;
                    this.walkSprite.advance(FrameTimer.tickMs);
                } else {
                    this.state = 0;
                }
                if (scale <= 0) {
                    this.state = 2;
                }
                break;

            case 2:
                this.attackSprite.advance(FrameTimer.tickMs);
                if (this.attackSprite.isFinished()) {
                    this.state = 3;
                }
                break;

            case 3:
                if (scale > 0) {
                    this.idleSprite.rewind(0);
                    this.walkSprite.rewind(0);
                    this.attackSprite.rewind(0);
                    this.state = 0;
                }
                break;
        }
    }

    @Override
    public final void onTouch(Vec2 point) {
        SequenceState seq = this.params.body;
        // Each coordinate is doubled in long arithmetic before the low 16 bits are dropped, so
        // large values cannot overflow. For example, body x 0x50000 and point x 0x20000 give 10 -
        // 4 = 6. The sequence needs at least two points.
        long segX = seq.xPositions[1] * 8L >> 2;
        long segY = seq.yPositions[1] * 8L >> 2;
        long ptX  = point.x * 8L >> 2;
        long ptY  = point.y * 8L >> 2;
        int dx = (int)((segX >> 16) - (ptX >> 16));
        int dy = (int)((segY >> 16) - (ptY >> 16));

        // The visibility box is twice range wide, 128 for the small size, and twice tileWidth
        // tall.
        if (CameraFollower.isOnScreen(dx, dy, (this.range * 8) >> 2, (GameConstants.tileWidth * 8) >> 2)) {
            switch (this.state) {
                case 0: this.idleSprite.render(dx, dy);   break;
                case 1: this.walkSprite.render(dx, dy);   break;
                case 2: this.attackSprite.render(dx, dy); break;
                case 3: this.attackSprite.render(dx, dy); break;
            }
        }
    }
}
