/*
 * Draws a cannon at its model's position. Each mode picks one of four static frames, with ids
 * offset from 284, except charging, which plays an animated timeline. setMode restarts the
 * timeline and raises the public attacking flag for charging; the aim state reads that flag to
 * decide when to return to idle. render converts the 16.16 position to camera-relative pixels and
 * culls before drawing.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

/**
 * Stage cannon sprite.
 */
public final class CannonView {

    public static final int MODE_IDLE           = 0;
    public static final int MODE_AIMING         = 1;
    public static final int MODE_SHOT           = 2;
    /** Animated timeline; sets the attacking flag. */
    public static final int MODE_CHARGING       = 3;
    public static final int MODE_FINISH         = 4;

    public Timeline sprite;
    public int mode;
    /**
     * Only setMode with MODE_CHARGING sets this flag. setMode leaves it unchanged for the other
     * modes.
     */
    public boolean attacking;

    protected CannonModel model;

    // Constructor.
    public CannonView(CannonModel model) {
        this.model = model;

        // Shoot sprite.
        sprite = Timeline.load((short) 12842);
        sprite.reset();

        // Preload texture.
        SpriteCache.load(284+6);
    }

    // Set mode.
    public void setMode(int mode) {
        this.mode = mode;
        sprite.rewind(0);

        switch (this.mode) {
            case MODE_CHARGING:
                attacking = true;
                break;
        }
    }

    // Render sprite.
    public void render(Vec2 cameraPos) {
        Vec2 loc = model.position;
        Vec2 target = model.target;

        // Each value is doubled in a long and shifted right by 16, and the camera is converted the
        // same way before the subtraction. For example, 20<<16 against a camera at 5<<16 gives 40
        // - 10 = 30.
        int x = (int)(((loc.x * 8L >> 2) >> 16) - ((cameraPos.x * 8L >> 2) >> 16));
        int y = (int)(((loc.y * 8L >> 2) >> 16) - ((cameraPos.y * 8L >> 2) >> 16));

        // Culls a 64x64 box centered horizontally on the point and spanning y-64 to y.
        if (CameraFollower.isOnScreen(x - 32, y - 64, 64, 64)) {
            switch (mode) {
                case MODE_IDLE:
                    TextureManager.drawSprite(284 + 7, x, y);
                    break;

                case MODE_AIMING:
                    TextureManager.drawSprite(284 + 8, x, y);
                    break;

                case MODE_SHOT:
                    TextureManager.drawSprite(284 + 9, x, y);
                    break;

                case MODE_CHARGING:
                    sprite.render(x, y);
                    break;

                case MODE_FINISH:
                    TextureManager.drawSprite(284 + 6, x, y);
                    break;
            }
        }
    }
}
