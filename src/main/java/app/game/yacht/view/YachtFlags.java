package app.game.yacht.view;

/** Flags checked each tick together with keys 8 and 16. */
public final class YachtFlags {

    /**
     * While set, each unpaused tick with no pushed screen calls MusicPlayer.initRandom.
     */
    public static boolean soundEnabled;
    public static boolean musicEnabled;
}
