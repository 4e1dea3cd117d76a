package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class ScoreStats
{
    public int score;
    public int bonus;
    public int combo;
    public int multiplier;
    public int timeLeft;
    public int rank;
}
