/*
 * Shows one animated sprite that fades in and out: init builds the fade timer and sprite, drawAt
 * places it, picks a frame and starts a fade to 255, show steps both each frame, and hide fades to
 * 0. init must run before any other call, and again after dispose.
 */
package app.ui.effects;

import app.core.state.GameState;
import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.media.Sprite;

public final class ButtonStrip {
    private static Interpolator timer;
    private static short[] frames;
    private static Sprite icon;

    static {
        frames = new short[] {13536, 13539, 13543, 13533, 13541, 13535, 13534, 13540, 13537, 13542, 13538, 13544};
    }

    public static void init() {
        timer = new Interpolator(0, 6);
        icon = new Sprite(frames);
        int offsetX = Effects.getOffsetX(0x842); int offsetY = Effects.getOffsetY(0x842);
        icon.setCurrentPosition(offsetX, offsetY);
    }

    public static void show(int elapsed) {
        timer.advance();
        icon.advance(elapsed);
        // The sprite's alpha follows the timer only here, so a fade started by drawAt or hide
        // appears only once show is called.
        icon.alpha = timer.value;
    }

    public static void setPosition(int x, int y) {
        // drawAt always lifts y by 64, while this method does so only when vibration is off; for
        // example, y 200 becomes 136.
        if (!GameState.vibrationOn)
            y -= 64;

        icon.setPosition(x, y);
    }

    public static void drawAt(int frame, int x, int y) {
        icon.setPosition(x, y-64);
        icon.setFrame(frame);
        icon.setTarget(80, 117);
        timer.setTarget(255);
    }

    public static void dispose() {
        timer = null;
        icon = null;
    }

    public static void render() {
        icon.render();
    }

    public static void hide() {
        timer.setTarget(0);
    }
}
