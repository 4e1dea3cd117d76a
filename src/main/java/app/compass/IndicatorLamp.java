package app.compass;

import app.animation.SpritePlayer;
import app.geometry2.Point2D;

// IndicatorLamp -- a single lamp sprite that switches between an off
// and an on frame.
//
// What it does:
// A touch inside the sprite is latched. Each time the sprite animation
// finishes, a latched touch turns the lamp on; without one, an on lamp
// falls back to off. The latch is then cleared.
//
// Public surface (this class):
//   IndicatorLamp(int index, int x, int y) -- color row and position
//   advance(int ms)                        -- tick animation + latch
//   draw(Point2D)                          -- render relative to origin
//   hitTest(int, int) : boolean            -- pointer hit-test
public final class IndicatorLamp {
    // --- Animation frame indices ---
    private static int MODE_OFF = 0;
    private static int MODE_ON = 1;

    // --- Color row identifiers (passed to the constructor) ---
    public static int LEVEL_LOW = 0;
    public static int LEVEL_MID = 1;
    public static int LEVEL_HIGH = 2;

    // --- Sprite frame pairs, one row per lamp color ---
    private static short[][] colorCodes = new short[3][];

    static {
        short[] rowLow = { 16152, 16153 };
        colorCodes[0] = rowLow;

        short[] rowMid = { 16156, 16157 };
        colorCodes[1] = rowMid;

        short[] rowHigh = { 16154, 16155 };
        colorCodes[2] = rowHigh;
    };

    // --- Instance state ---
    private SpritePlayer sprite;
    private boolean touched;

    /**
     * index picks a row of colorCodes, so it must be 0..2. The lamp always starts on its off frame
     * with no touch latched.
     */
    public IndicatorLamp(int index, int x, int y) {
        sprite = new SpritePlayer(colorCodes[index]);
        sprite.setPosition(x, y);
        sprite.setFromPacked(8047);
        sprite.setFrame(MODE_OFF);
        touched = false;
    }

    // Advance the animation. When it finishes, a latched touch turns the
    // lamp on, otherwise an on lamp goes back to off; the latch is cleared.
    public final void advance(int ms) {
        sprite.advance(ms);

        // The latch is read only when the animation finishes, so any number of touches in between
        // count as one.
        if (sprite.frames.isFinished()) {
            // An on lamp stays on across a finish only if a touch was latched since the previous
            // finish.
            if (sprite.currentFrame == MODE_ON) {
                if (touched == false) {
                    sprite.setFrame(MODE_OFF);
                }
            }

            if (touched == true) {
                sprite.setFrame(MODE_ON);
            }

            // Cleared after both checks, so a touch latched during this tick still takes effect
            // first.
            touched = false;
            // Opacity goes back to 0 at every finish, whether or not the frame changed.
            sprite.setOpacity(0);
        }
    }

    // Render the sprite relative to the given origin with path offset 0.
    public final void draw(Point2D origin) {
        sprite.draw(origin, 0);
    }

    // Test whether (x, y) lies inside the sprite, and latch a touch
    // flag if so. Returns the raw intersect result.
    public final boolean hitTest(int x, int y) {
        boolean hit;
        // This is the only place the latch is set. A miss never clears a touch that is already
        // latched.
        if ((hit = sprite.contains(x, y))) {
            touched = true;
        }

        return hit;
    }
}
