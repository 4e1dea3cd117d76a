/*
 * Static touch-coordinate divisors and a running flag, shared with LevelScreen.
 */
package app.client.core.game.minigame.level3.levelflags;

public final class HudState {
    public static int scrollX;
    public static boolean running;
    public static int scrollY;
}
