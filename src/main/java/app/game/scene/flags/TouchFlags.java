package app.game.scene.flags;

/**
 * Direction buttons held through touch input.
 */
public final class TouchFlags {
    /**
     * Set by a left-button touch, cleared by onTouchMove, read every tick.
     */
    public static boolean hazardNorth;
    public static boolean hazardSouth;
}
