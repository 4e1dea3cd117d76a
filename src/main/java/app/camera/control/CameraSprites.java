/*
 * Draws the shot camera's marker at context.marioPos. The mode chooses among four looping
 * Timelines and two fixed TextureManager sprites. Each shot state calls setMode in its enter,
 * which restarts all four timelines. draw converts world coordinates to screen pixels relative to
 * the given origin and culls markers that are off screen.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;

public final class CameraSprites {
    public int mode;

    public Timeline fixedSprite;
    public Timeline panSprite;
    public Timeline zoomSprite;
    public Timeline lookSprite;

    protected CameraContext context;

    public CameraSprites(CameraContext context) {
        this.context = context;

        this.fixedSprite = Timeline.load((short) 0x3222);
        this.fixedSprite.reset();

        this.panSprite = Timeline.load((short) 0x3223);
        this.panSprite.reset();

        this.zoomSprite = Timeline.load((short) 0x3224);
        this.zoomSprite.reset();

        this.lookSprite = Timeline.load((short) 0x3225);
        this.lookSprite.reset();
    }

    public final void setMode(int mode) {
        this.mode = mode;

        // Every timeline restarts from frame 0, not only the one for the new mode.
        this.fixedSprite.rewind(0);
        this.panSprite.rewind(0);
        this.zoomSprite.rewind(0);
        this.lookSprite.rewind(0);
    }

    public final void draw(Vec2 origin) {
        final Vec2 pos = this.context.marioPos;
        final Vec2 bounds = this.context.cameraSize;

        final long wscale = pos.x * 8L;
        final long hscale = pos.y * 8L;
        final long lxscale = origin.x * 8L;
        final long lyscale = origin.y * 8L;

        // Multiplying by 8 and then shifting right by 2 and by 16 doubles each 16-bit fixed value
        // and floors it. For example, pos.x 0x50000 and origin.x 0x20000 give 10 - 4 = 6. The long
        // arithmetic keeps x*8 from overflowing an int.
        int lx = (int) ((wscale >> 2 >> 16) - (lxscale >> 2 >> 16));
        int ly = (int) ((hscale >> 2 >> 16) - (lyscale >> 2 >> 16));

        // The 32 by 32 test box sits 16 left of the point and 32 above it, so the point is the
        // marker's bottom centre.
        if (!CameraFollower.isOnScreen(lx - 16, ly - 32, 32, 32)) {
            return;
        }

        switch (this.mode) {
            case 0:
                this.fixedSprite.render(lx, ly);
                break;
            case 1:
                this.panSprite.render(lx, ly);
                break;
            case 2:
                this.zoomSprite.render(lx, ly);
                break;
            case 3:
                TextureManager.drawSprite(0x11B, lx, ly);
                break;
            case 4:
                this.lookSprite.render(lx, ly);
                break;
            case 5:
                TextureManager.drawSprite(0x11A, lx, ly);
                break;
            default:
                break;
        }
    }

}
