/*
 * Left- and right-button touch flags that LevelScreen sets and clears.
 */
package app.client.core.game.minigame.level3.levelflags;

public final class TouchFlags {
    public static boolean pressed;
    public static boolean released;
}
