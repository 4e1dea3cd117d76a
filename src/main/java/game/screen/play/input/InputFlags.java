/*
 * Button hold flags written by TouchHandler and read each frame by PlayScreen.
 */
package game.screen.play.input;

public final class InputFlags {
    public static boolean primaryHeld;
    public static boolean secondaryHeld;
}
