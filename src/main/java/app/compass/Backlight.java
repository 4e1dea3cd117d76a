/*
 * setBrightness multiplies the level by 255 for the shared tween's target, so level 1 targets 255.
 */
package app.compass;

import app.ease.Interpolator;

public final class Backlight {
    public static Interpolator backlight;
    public static int brightnessLevel;

    public static void setBrightness(int level) {
        backlight.setTarget(level * 255);
    }
}
