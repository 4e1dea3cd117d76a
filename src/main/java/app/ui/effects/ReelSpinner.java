/*
 * Slides a sprite between x 2560 and a fixed target point, using a PointInterpolator that feeds
 * the sprite each frame, and draws a fixed image at posX, posY. init picks one of two frame sets
 * by retry count. pickFrame selects a random frame other than the last one and slides the sprite
 * in, while reset slides it back to x 2560.
 */
package app.ui.effects;

import app.core.state.GameState;
import app.core.state.MersenneRandom;
import game.fog.FogGrid;
import app.interpolation.PointInterpolator;
import app.media.Sprite;

public final class ReelSpinner {
    private static Sprite sprite;
    private static PointInterpolator spinner;

    private static int lastIndex;
    private static short[] frames;
    private static short[] lowFrames; static {
        lowFrames = new short[] {0x34d7,0x34d8,0x34d9,0x34da,0x34db,0x34dc};
    }
    private static short[] highFrames; static {
        highFrames = new short[] {0x34ed,0x34ee,0x34e9,0x34ea,0x34eb,0x34ec};
    }

    /**
     * Only posY is halved when tutorialDone is set; posX stays 1280.
     */
    public static int posX = 1280, posY = 361;

    private static int[] spinPos;
    static {
        spinPos = new int[] { 794, 229 };
    }

    private static boolean initialized = false;

    /**
     * Initialize the spinner and its sprite.
     */
    public static void init() {
        // The guard keeps spinPos and posY from being halved again on a later init.
        if (!initialized) {
            initialized = true;
            if (GameState.tutorialDone) {
                for (int i = 0; i < spinPos.length; i++) {
                    spinPos[i] /= 2;
                }
                posY /= 2;
            }
        }

        // The set is chosen on every init: one or fewer retries uses lowFrames, and more uses
        // highFrames.
        if (GameState.retries <= 1) {
            frames = lowFrames;
        } else
            frames = highFrames;

        // The spinner starts at x 2560 on the target row.
        spinner = new PointInterpolator(2560, spinPos[1], 30);
        sprite = new Sprite(frames); sprite.layer = 2;
        sprite.advance(spinner.current());
    }

    public static void advance(int elapsed) {
        // The sprite's animation steps by the elapsed time first; the spinner then steps, and its
        // new point is passed to the sprite.
        sprite.advance(elapsed);
        spinner.advance();
        sprite.advance(spinner.current());
    }

    public static boolean isStopped() {
        return spinner.isMoving();
    }

    public static void dispose() {
        sprite = null; spinner = null;
    }

    public static void render() {
        sprite.render();
        FogGrid.drawAt(2073, posX, posY);
    }

    public static void pickFrame() {
        int index;
        // Pick a random frame different from the previous one.
        for (index = MersenneRandom.nextRange(0, frames.length-1); index == lastIndex; index = MersenneRandom.nextRange(0, frames.length-1)) {}
        // lastIndex starts at 0, so the first pick after the class loads is never frame 0.
        lastIndex = index;
        sprite.setFrame(lastIndex);
        spinner.setTargets(spinPos[0], spinPos[1]);
    }

    public static void reset() {
        // The y value is kept, so the sprite slides straight back horizontally.
        spinner.setTargets(2560, spinPos[1]);
    }

    public static void clear() {
        // A speed of 0 freezes the animation on its current frame.
        sprite.setAnimationSpeed(0);
    }
}
