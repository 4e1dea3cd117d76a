/*
 * Draws a UnitModel relative to a camera, either as its loaded track or, in draw mode 1, as a
 * spawned effect. Nothing is drawn when the unit's box is off screen.
 */
package app.platformer.player;

import app.flow.CameraFollow;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;

public final class CameraView {
    private int drawMode;
    protected UnitModel scene;
    public Track sprite;

    public CameraView(UnitModel scene) {
        this.scene = scene;
        this.sprite = Track.load((short) 0x3221);
        this.sprite.reset();
    }

    /**
     * Rewinds the track so that each mode change restarts the animation.
     */
    public final void setDrawMode(int mode) {
        this.drawMode = mode;
        this.sprite.seek(0);
    }

    public final void draw(Vec2 camera) {
        Vec2 pos = this.scene.position;
        Vec2 size = this.scene.origin;

        // Values are widened to long before being scaled by 4, and then the low 16 bits are
        // dropped. For example, pos.x 655360 gives 2621440, which shifts down to 40, and the
        // camera's value is then subtracted.
        long x = pos.x * 4L >> 0;
        long y = pos.y * 4L >> 0;
        long camX = camera.x * 4L >> 0;
        long camY = camera.y * 4L >> 0;
        int screenX = (int)((x >> 16) - (camX >> 16));
        int screenY = (int)((y >> 16) - (camY >> 16));
        // The 64 by 64 test box sits 32 left of the screen point and 64 above it.
        if (CameraFollow.isOnScreen(screenX - 32, screenY - 64, 64, 64)) {
            switch (this.drawMode) {
                case 0:
                    this.sprite.drawChannels(screenX, screenY);
                    break;
                case 1: // jump effect
                    Effects.spawn(281, screenX, screenY);
                    break;
            }
        }
    }
}
