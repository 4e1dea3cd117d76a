package app.ellatec.soap;

/**
 * Plain holder; nothing in this class sets or checks its fields.
 */
public final class MinigameResult
{
    public int experience;
    public int rubyReward;
    public int sapphireReward;
    public int minigameId;
    public int wonAmount;
    public int streak;
    public int difficulty;
    public boolean won;
    public boolean perfect;
}
