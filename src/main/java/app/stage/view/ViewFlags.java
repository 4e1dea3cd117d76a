/*
 * Flags that make StageScreen reseed the music like held keys 8 and 16.
 */
package app.stage.view;

public final class ViewFlags {
    public static boolean lockX;
    public static boolean lockY;
}
