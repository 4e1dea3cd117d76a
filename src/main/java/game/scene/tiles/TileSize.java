package game.scene.tiles;

/**
 * Divisors that map screen coordinates of the scene to board coordinates.
 */
public final class TileSize {

    /** Horizontal divisor for screen x. */
    public static int tileWidth;

    /** Vertical divisor for screen y. */
    public static int tileHeight;

    /**
     * Cleared to false whenever a GameScene is constructed.
     */
    public static boolean tileLocked;
}
