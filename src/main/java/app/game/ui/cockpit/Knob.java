/*
 * Wraps one two-frame sprite as a pressable knob. hitTest records a press when the point lies on
 * the sprite; when the sprite's animation finishes, update shows FRAME_ON if a press came in the
 * meantime, otherwise drops FRAME_ON back to FRAME_OFF, then clears the press and sets the
 * animation speed to 0.
 */
package app.game.ui.cockpit;

import app.geom2.Vector2i;
import app.media.Sprite;

public final class Knob {
    private Sprite sprite;
    private boolean pressed;

    private static int FRAME_OFF = 0;
    private static int FRAME_ON = 1;

    public static int MODE_NONE = 0;
    public static int MODE_LOW = 1;
    public static int MODE_HIGH = 2;

    private static short[][] frameIds = new short[][] {
        { (short) 16152, (short) 16153 },
        { (short) 16156, (short) 16157 },
        { (short) 16154, (short) 16155 }
    };

    public Knob(int mode, int x, int y) {
        // mode indexes frameIds, so only MODE_NONE, MODE_LOW and MODE_HIGH (0 to 2) work; any
        // other value throws ArrayIndexOutOfBoundsException.
        sprite = new Sprite(frameIds[mode]);
        sprite.setPosition(x, y);
        sprite.setTransform(8047);
        sprite.setFrame(FRAME_OFF);
        pressed = false;
    }

    public final void update(int delta) {
        sprite.advance(delta);

        if (sprite.animation.isFinished()) {
            if (sprite.currentIndex == FRAME_ON && !pressed) {
                sprite.setFrame(FRAME_OFF);
            }

            if (pressed) {
                sprite.setFrame(FRAME_ON);
            }

            pressed = false;

            sprite.setAnimationSpeed(0);
        }
    }

    public final void draw(Vector2i offset) {
        sprite.renderAt(offset, 0);
    }

    public final boolean hitTest(int x, int y) {
        boolean r = sprite.containsPoint(x, y);

        if (r) {
            pressed = true;
        }

        return r;
    }
}
