/*
 * Turns a level into a bar target of level times 255.
 */
package app.game.ui.cockpit;

import app.interpolation.Interpolator;

public final class Brightness {
    public static Interpolator bar;
    public static int level;

    public static void setLevel(int l) {
        bar.setTarget(l * 255);
    }
}
