/*
 * Draws a board marker at the position held by a CameraState2, either as an animated timeline or
 * as one static sprite, depending on the mode chosen through setMode. The constructor loads and
 * resets the timeline and preloads sprite 284, which is the id the static mode draws.
 * handleCollision converts the world position to screen pixels relative to the camera, culls, and
 * then draws.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

public final class BoardView {

    /** Animated timeline. */
    public static final int MODE_CHARGE          = 0;
    /** Static sprite. */
    public static final int MODE_FINISH          = 1;

    public Timeline sprite;

    // Mode.
    private int mode;

    // References.
    protected CameraState2 stage;

    // Constructor.
    public BoardView(CameraState2 stage) {
        // Reference.
        this.stage = stage;

        // Load sprite
        sprite = Timeline.load((short)(23400-10562));
        sprite.reset();

        SpriteCache.load(284);
    }

    // Set mode.
    public void setMode(int mode) {
        this.mode = mode;
        // Each mode change restarts the animation from frame zero, even when the mode does not
        // change.
        sprite.rewind(0);
    }

    // Draw sprite.
    public void handleCollision(Vec2 cameraPos) {
        Vec2 stagePos = stage.pos;
        Vec2 stageSize = stage.size;

        // Positions are 16.16 fixed point. Multiplying by 8 in a long and shifting right by 2
        // doubles the value without int overflow, and >> 16 drops the fraction. For example, stage
        // x 40<<16 against camera x 10<<16 gives 80 - 20 = 60, with each side truncated before the
        // subtraction.
        int stageX = (int)(((stagePos.x * 8L >> 2) >> 16) - ((cameraPos.x * 8L >> 2) >> 16));
        int stageY = (int)(((stagePos.y * 8L >> 2) >> 16) - ((cameraPos.y * 8L >> 2) >> 16));
        // Culls a 32x32 box centered horizontally on the point and spanning y-32 to y. Modes other
        // than charge and finish draw nothing.
        if (CameraFollower.isOnScreen(stageX - 16, stageY - 32, 32, 32)) {
            switch (mode) {
                case MODE_CHARGE:
                    sprite.render(stageX, stageY);
                    break;
                case MODE_FINISH:
                    TextureManager.drawSprite(284, stageX, stageY);
                    break;
            }
        }
    }
}
