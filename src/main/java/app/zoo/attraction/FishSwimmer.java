/*
 * Animates one fish that swims back and forth along x, between 0 and the building origin x, on one
 * of two lane heights. Speed, lane heights and the view margin are static and shared by all fish.
 * The first constructor sets them up and halves them when ServiceConfig.paused is set. move steps
 * the position and flips heading at either end. Frames only advance when the sprite overlaps
 * bounds, and only draw fills bounds, so the view rect that move checks comes from the last
 * matching draw.
 */
package app.zoo.attraction;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.cooking.BetScene;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.scene.overlay.BuildingManager;

public final class FishSwimmer {
    private int startX;
    private byte direction;
    private SpritePlayer sprite;
    private Rect2 bounds;
    private boolean reverse;
    private static int widthTwo;
    private static boolean initialized = false;
    private static int[] lines = {708, 1226};
    private static int speed = 130;

    public FishSwimmer(int offset) {
        boolean startReversed = true;
        // The guard keeps the shared values from being halved once per fish. Without it, two fish
        // would turn speed 130 into 32 instead of 65.
        if (!initialized) {
            initialized = true;
            widthTwo = 320;
            if (ServiceConfig.paused) {
                speed /= 2;
                lines[0] /= 2;
                lines[1] /= 2;
            }
        }
        int startFrameIdx = MersenneTwister.nextIntInRange(0, BetScene.normalTiles.length - 1);
        sprite = new SpritePlayer(BetScene.normalTiles[startFrameIdx][1]);
        sprite.setFromPacked(0x1C02);
        direction = (byte) MersenneTwister.nextIntInRange(0, 1);
        startX = MersenneTwister.nextIntInRange(0, BuildingManager.getOriginX()) - offset;
        // A roll of 1 starts the fish heading forward (reverse false). A roll of 0 uses
        // startReversed, which is true.
        reverse = MersenneTwister.nextIntInRange(0, 1) != 0 ? false : startReversed;
        sprite.setScale(49152);
        bounds = new Rect2();
    }

    public final void move(int timeFactor) {
        // Step is speed per second times elapsed milliseconds, capped at 16. At speed 130 and 100
        // ms, 130*100/1000 = 13. At 200 ms it would be 26, clamped to 16.
        int increment = Math.min(0x10, speed * timeFactor / 1000);
        // Swim back and forth between 0 and the origin x, turning at each end.
        if (reverse) {
            startX -= increment;
            // Turning only flips reverse, so startX can pass an end by up to one step before the
            // next move brings it back.
            if (startX < 0) {
                reverse = false;
            }
        } else {
            startX += increment;
            if (startX > BuildingManager.getOriginX()) {
                reverse = true;
            }
        }
        sprite.setPosition(startX, lines[direction]);
        sprite.mirrored = reverse;
        if (sprite.intersects(bounds)) {
            sprite.advance(timeFactor);
        }
    }

    public final void draw(int direction, Point2D pos) {
        if (this.direction == direction) {
            bounds.left = pos.x - widthTwo;
            bounds.top = pos.y - widthTwo;
            // The rect is a 1280x768 view widened by widthTwo on every side. With pos (1000, 500)
            // and margin 320, it spans x 680..2600 and y 180..1588.
            bounds.right = bounds.left + 1280 + widthTwo * 2;
            bounds.bottom = bounds.top + 768 + widthTwo * 2;
            if (sprite.intersects(bounds)) {
                sprite.draw(pos, 0);
            }
        }
    }
}
