/*
 * Static flags that record whether left or right input is held.
 */
package app.game.input;

public final class KeyFlags {
    public static boolean leftPressed;
    public static boolean rightPressed;
}
