package app.scene.map.flags;

/**
 * Pointer flags that MapScene sets on meter-side presses and clears on release.
 */
public final class TapState {
    public static boolean tapped;
    public static boolean held;
}
