/*
 * setLevel scales amount by 255 before easing bar, so 1 targets 255.
 */
package app.game.overlay;

import app.anim.curve.EasedValue;

public final class FaderControl {
    public static EasedValue bar;
    public static int level;

    public static void setLevel(int amount) {
        bar.setTarget((amount * 255));
    }
}
