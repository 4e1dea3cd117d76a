/*
 * Countdown seconds that LevelFlow writes on every update and GameScene draws while the value is
 * positive.
 */
package c.a.a.d.j.level.hud;

public final class TimeInfo {
    public static int secondsLeft;
}
