/*
 * Draws the scene camera's marker at the SceneModel origin, relative to a screen origin, and skips
 * it when it is off screen. PathFollowState and WallSlideState select mode 0, the animated
 * Timeline. DropState selects mode 1, a fixed TextureManager sprite. setMode restarts the
 * timeline.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;

public final class CameraView {
    protected SceneModel world;

    private int mode;

    public Timeline sprite;

    public CameraView(SceneModel model) {
        this.world = model;

        this.sprite = Timeline.load((short) 0x3221);
        this.sprite.reset();
    }

    public final void setMode(int mode) {
        this.mode = mode;
        this.sprite.rewind(0);
    }

    public final void draw(Vec2 origin) {
        final Vec2 pos = this.world.origin;
        final Vec2 bounds = this.world.bounds;

        final long wscale = pos.x * 8L;
        final long hscale = pos.y * 8L;
        final long lxscale = origin.x * 8L;
        final long lyscale = origin.y * 8L;

        // Uses the same fixed-point to doubled-pixel conversion as CameraSprites.draw; each side
        // is floored before the subtraction.
        int lx = (int) ((wscale >> 2 >> 16) - (lxscale >> 2 >> 16));
        int ly = (int) ((hscale >> 2 >> 16) - (lyscale >> 2 >> 16));

        if (!CameraFollower.isOnScreen(lx - 16, ly - 32, 32, 32)) {
            return;
        }

        // Any mode other than 0 or 1 draws nothing.
        switch (this.mode) {
            case 0:
                this.sprite.render(lx, ly);
                break;
            case 1:
                TextureManager.drawSprite(0x119, lx, ly);
                break;
            default:
                break;
        }
    }

}
