/*
 * Draws the shooter at its model's position: three static frames for idle, aiming and shot, one
 * timeline for charging and another for finish. setMode restarts both timelines and raises the
 * public attacking flag on finish, which the fly state waits on. render converts the 16.16
 * position to camera-relative pixels and culls before drawing.
 */
package app.camera.control;

import app.battle.CameraFollower;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;

public final class ShotView {

    public static final int MODE_IDLE           = 0;
    public static final int MODE_AIMING         = 1;
    public static final int MODE_SHOT           = 2;
    public static final int MODE_CHARGING       = 3;
    public static final int MODE_FINISH         = 4;

    public Timeline sprite;
    public Timeline fireSprite;
    public int mode;
    public boolean attacking;

    protected ShotModel model;

    // Constructor.
    public ShotView(ShotModel model) {
        this.model = model;

        // Charge sprite.
        sprite = Timeline.load((short) (10562 + 2277));
        sprite.reset();

        // Fire sprite.
        fireSprite = Timeline.load((short) 12840);
        fireSprite.reset();
    }

    // Set mode.
    public void setMode(int mode) {
        this.mode = mode;
            sprite.rewind(0);
            // Both timelines are rewound on every mode change, so each starts from frame zero when
            // its mode is next drawn.
            fireSprite.rewind(0);

        switch (this.mode) {
            case MODE_FINISH:
                attacking = true;
                break;
        }
    }

    // Render sprite.
    public void render(Vec2 cameraPos) {
        Vec2 shotPos = model.position;
        Vec2 shotTarget = model.target;

        int shotX = (int)(((shotPos.x * 8L >> 2) >> 16) - ((cameraPos.x * 8L >> 2) >> 16));
        int shotY = (int)(((shotPos.y * 8L >> 2) >> 16) - ((cameraPos.y * 8L >> 2) >> 16));

        // Timelines get flipX, which is true when the shooter faces left. Static frames get flipY,
        // its negation, so they receive the opposite flag.
        boolean flipX = (model.direction == ShotModel.DIR_LEFT);
        boolean flipY = !flipX;
        // Culls a 32x64 box centered horizontally on the point and spanning y-64 to y.
        if (CameraFollower.isOnScreen(shotX - 16, shotY - 64, 32, 64)) {
            switch (mode) {
                case MODE_IDLE:
                    TextureManager.drawSpriteFlipped(284 + 1, shotX, shotY, flipY, 000000);
                    break;

                case MODE_AIMING:
                    TextureManager.drawSpriteFlipped(284 + 2, shotX, shotY, flipY, 000000);
                    break;

                case MODE_SHOT:
                    TextureManager.drawSpriteFlipped(284 + 3, shotX, shotY, flipY, 000000);
                    break;

                case MODE_CHARGING:
                    sprite.render(shotX, shotY, flipX);
                    break;

                case MODE_FINISH:
                    fireSprite.render(shotX, shotY, flipX);
                    break;
            }
        }
    }
}
