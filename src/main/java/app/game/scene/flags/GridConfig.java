package app.game.scene.flags;

/**
 * Grid configuration: cell size used to map screen coordinates to grid cells.
 */
public final class GridConfig {
    public static boolean snapEnabled;
    /**
     * Divisor for screen-to-cell mapping; must be non-zero before any touch.
     */
    public static int cellWidth;
    public static int cellHeight;
}
