/*
 * Moves one randomly chosen character sprite back and forth along a horizontal band between x 0
 * and ZooLayout.getFirstX(). animate moves it and advances its animation each tick, and render
 * draws it in the pass equal to its row. The speed and the two row heights are statics that the
 * first constructor halves once when ServiceConfig.pendingSync is set.
 */
package app.zoo.building;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.RoomOverlay;
import app.game.scene.layers.ZooLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.sprite.AnimatedActor;

public final class Effect {
    private static int speed = 130;

    private static int[] yOffsets = {708, 1226};

    private static int baseSize;

    private boolean moving;

    private Rect2 bounds;

    private byte direction;

    private AnimatedActor sprite;

    private int x;

    private static boolean initialized = false;

    /**
     * The initialized guard limits the halving to a single time, because every instance shares
     * these statics.
     */
    public Effect(int offset) {
        if (!initialized) {
        	initialized = true;
            baseSize = 160;
            if (ServiceConfig.pendingSync) {
                speed /= 2;
                yOffsets[0] /= 2;
                yOffsets[1] /= 2;
            }
        }
        int randomKey = MersenneTwister.nextRange(0, RoomOverlay.characterTypes.length - 1);
        sprite = new AnimatedActor(RoomOverlay.characterTypes[randomKey][1]);
        sprite.setTransform(7170);
        direction = (byte) MersenneTwister.nextRange(0, 1);
        // Start x is a random value between 0 and getFirstX(), shifted left by offset. A start
        // below 0 while heading left makes the first animate turn the walker right.
        x = MersenneTwister.nextRange(0, ZooLayout.getFirstX()) - offset;
        if (MersenneTwister.nextRange(0, 1) == 0) {
            moving = true;
        } else {
            moving = false;
        }
        sprite.setScale(0xc000);
        bounds = new Rect2();
    }

    public final void animate(int diff) {
        // walks back and forth across the layout, turning at either edge
        int shift = Math.min(16, (speed * diff) / 1000);
        if (moving) {
            x -= shift;
            if (x < 0) {
                moving = false;
            }
        } else {
            x += shift;
            if (x > ZooLayout.getFirstX()) {
                moving = true;
            }
        }
        sprite.setWorldPos(x, yOffsets[direction]);
        // mirrored follows moving, so the sprite flips each time it turns.
        sprite.mirrored = moving;
        if (sprite.intersects(bounds)) {
            sprite.advance(diff);
        }
    }

    public final void render(int pass, Point point) {
        if (direction == pass) {
            bounds.left = point.x - baseSize;
            bounds.top = point.y - baseSize;
            bounds.right = bounds.left + 640 + (baseSize * 2);
            bounds.bottom = bounds.top + 384 + (baseSize * 2);
            if (sprite.intersects(bounds)) {
                sprite.drawRotated(point, 0);
            }
        }
    }
}
