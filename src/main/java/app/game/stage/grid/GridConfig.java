package app.game.stage.grid;

/**
 * The Stage constructor sets these pointer divisors before any input arrives.
 */
public final class GridConfig {

    /** Divisor applied to the pointer x before the sprite cache offset is added. */
    public static int tileWidth;

    /** Divisor applied to the pointer y before the sprite cache offset is added. */
    public static int tileHeight;

    public static boolean debugEnabled;
}
