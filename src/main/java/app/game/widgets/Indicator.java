package app.game.widgets;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.render.TextureManager;
import app.sprite.AnimatedActor;

/**
 * Animated sprite that fades in at a given position and can be moved.
 *
 * <p>The frame set determines which image shows.</p>
 */
public final class Indicator {

    /** Frame IDs for every indicator shape. */
    private static short[] frames = {
        13536, 13539, 13543,
        13533, 13541, 13535,
        13534, 13540, 13537,
        13542, 13538, 13544
    };

    private static AnimatedActor sprite;   // the animated sprite
    private static EasedValue ticker;      // alpha fade value

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Creates the sprite and sets the alpha to zero. */
    public static void init() {
        // Alpha starts at 0, so the sprite stays hidden until placeAndShow raises the target.
        ticker = new EasedValue(0, 6);
        sprite = new AnimatedActor(frames);
        // The origin comes from the offsets of sprite 2114, the same ID as BarRow's type-0
        // segment.
        sprite.setOrigin(
            TextureManager.getOffsetX(2114),
            TextureManager.getOffsetY(2114));
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /**
     * Drives the fade and sprite animation.
     *
     * @param tick  delta time
     */
    public static void update(int tick) {
        // The fade steps before the opacity is copied, so the sprite uses this frame's value.
        ticker.step();
        sprite.advance(tick);
        sprite.opacity = ticker.value;
    }

    /* -----------------------------------------------------------------------
     * Positioning
     * ----------------------------------------------------------------------- */

    /**
     * Places the indicator at (x, y), 32 pixels higher when not logged in.
     */
    public static void place(int x, int y) {
        int yOff = y;
        // The 32-pixel lift applies here only when not logged in. placeAndShow always applies it.
        if (!ServiceConfig.loggedIn)
            yOff -= 32;
        sprite.setWorldPos(x, yOff);
    }

    /* -----------------------------------------------------------------------
     * Show and hide
     * ----------------------------------------------------------------------- */

    /**
     * Switches to a new frame and fades in.
     *
     * @param frameIndex  which indicator shape
     * @param x           screen x
     * @param y           screen y
     */
    public static void placeAndShow(int frameIndex, int x, int y) {
        // This lifts by 32 regardless of ServiceConfig.loggedIn.
        sprite.setWorldPos(x, y - 32);
        sprite.switchFrameSet(frameIndex);
        sprite.setTarget(40, 60);
        // The fade starts from the current alpha, which may already be partly up.
        ticker.setTarget(255);
    }

    /* -----------------------------------------------------------------------
     * Cleanup
     * ----------------------------------------------------------------------- */

    /** Frees the animation and ticker. */
    public static void release() {
        // After this, every other method throws until init runs again.
        ticker = null;
        sprite = null;
    }

    /** Draws the sprite at its current position. */
    public static void draw() {
        sprite.drawAtOrigin();
    }

    /** Fades out. */
    public static void hide() {
        ticker.setTarget(0);
    }
}
