package app.game.camera;

/**
 * Flags checked by {@code CollectorMinigame.update} alongside keys 8 and 16;
 * either one being true resets the music timing.
 */
public final class CameraFlags {

    /** Checked together with key 8. */
    public static boolean panLeft;

    /** Checked together with key 16. */
    public static boolean panRight;
}
