/*
 * Touch divisors and a pause flag, set by LevelScreen's constructor.
 */
package app.level.scale;

public final class ScaleConfig {

    public static int scaleX;
    public static boolean paused;
    public static int scaleY;
}
