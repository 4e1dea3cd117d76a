/*
 * Held flags that TouchInput sets and GameScene reads every frame.
 */
package game.input;

public final class TouchFlags {
    public static boolean touchLeftHeld;
    public static boolean touchRightHeld;
}
