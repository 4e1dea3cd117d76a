/*
 * Draws a sprite with one of three timelines kept in HudSprites. All shooters of the same variant
 * share that timeline, so they show the same frame. The constructor loads a timeline only when
 * that slot is empty. There is no update override, so the shared timelines move only when
 * HudSprites.advanceAll runs.
 */
package app.battle;

import app.game.play.GameConstants;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class ShooterBehavior extends SpriteBehavior {
    private int range;

    public ShooterBehavior(SpriteParams params) {
        this.params = params;
        switch (params.variant) {
            case 0:
                if (HudSprites.hudTop == null) {
                    HudSprites.hudTop = Timeline.load((short)12872);
                }
                break;
            case 1:
                if (HudSprites.hudMid == null) {
                    HudSprites.hudMid = Timeline.load((short)12873);
                }
                break;
            case 2:
                if (HudSprites.hudBottom == null) {
                    HudSprites.hudBottom = Timeline.load((short)12874);
                }
                break;
        }
        switch (params.variant) {
            case 0:
                this.range = SpriteParams.frameSizeSmall;
                break;
            case 1:
                this.range = SpriteParams.frameSizeMedium;
                break;
            case 2:
                this.range = SpriteParams.frameSizeLarge;
                break;
        }
    }

    @Override
    public final void onTouch(Vec2 point) {
        SequenceState seq = this.params.body;
        long segX = seq.xPositions[1] * 8L >> 2;
        long segY = seq.yPositions[1] * 8L >> 2;
        long ptX  = point.x * 8L >> 2;
        long ptY  = point.y * 8L >> 2;
        int dx = (int)((segX >> 16) - (ptX >> 16));
        int dy = (int)((segY >> 16) - (ptY >> 16));

        if (CameraFollower.isOnScreen(dx, dy, (this.range * 8) >> 2, (GameConstants.tileWidth * 8) >> 2)) {
            // Maps scale to a value from 30 to 255: 0x10000 gives 255, 0x8000 gives 142 and 0
            // gives 30. Position and culling use the same math as PatrolBehavior.
            int intensity = ((this.params.scale * 225) >> 16) + 30;
            switch (this.params.variant) {
                case 0:
                    HudSprites.hudTop.render(dx, dy, intensity);
                    break;
                case 1:
                    HudSprites.hudMid.render(dx, dy, intensity);
                    break;
                case 2:
                    HudSprites.hudBottom.render(dx, dy, intensity);
                    break;
            }
        }
    }
}
