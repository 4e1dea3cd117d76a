/*
 * Draws the target at its model's position. During swing it plays a timeline, flipped when the
 * model faces left; during rise it draws the static frame the constructor preloads; other modes
 * draw nothing. setMode restarts the timeline. Position and camera are converted from 16.16 to
 * pixels separately and subtracted, then a 32x32 box centered horizontally and spanning y-32 to y
 * is culled.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class TargetView {

    public static final int MODE_SWING          = 0;
    public static final int MODE_RISE           = 1;

    public Timeline sprite;
    public int mode;


    // Model.
    protected TargetModel model;

    // Constructor.
    public TargetView(TargetModel model) {
        this.model = model;

        // Load sprite.
        sprite = Timeline.load((short) 12841);
        sprite.reset();

        // Preload texture.
        SpriteCache.load(284+5);
    }

    // Set mode.
    public void setMode(int mode) {
        this.mode = mode;
        // The rewind also happens when rise is chosen, a mode in which the timeline is not drawn.
        sprite.rewind(0);
    }

    // Render sprite.
    public void render(Vec2 cameraPos) {
        Vec2 loc = model.position;
        Vec2 restPosition = model.startPosition;

        int x = (int)(((loc.x * 8L >> 2) >> 16) - ((cameraPos.x * 8L >> 2) >> 16));
        int y = (int)(((loc.y * 8L >> 2) >> 16) - ((cameraPos.y * 8L >> 2) >> 16));

        boolean isFlipped = (model.facing == TargetModel.DIR_LEFT);

        if (CameraFollower.isOnScreen(x - 16, y - 32, 32, 32)) {
            switch (mode) {
                case MODE_SWING:
                    sprite.render(x, y, isFlipped);
                    break;

                case MODE_RISE:
                    TextureManager.drawSprite(284 + 5, x, y);
                    break;
            }
        }
    }
}
