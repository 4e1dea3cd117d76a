package game.level.objects;

/** Value shown in the HUD: the remaining time in seconds. */
public final class Score {

    /**
     * Rounded seconds left, set each step; drawn only when above zero.
     */
    public static int score;
}
