package game.level.config;

/** Static settings set by the level screen; the scales divide pointer coordinates. */
public final class LevelConfig {
    public static boolean paused;
    /**
     * Must be non-zero; set by the LevelScreen constructor before input.
     */
    public static int scaleX, scaleY;          // pointer coordinate divisors
}
