/*
 * Mutable record of three prices, ids, a level and a version.
 */
package app.ellatec.soap;

public final class ScoreStats
{
    public int crownPrice;
    public int rubyPrice;
    public int sapphirePrice;
    public int minigameId;
    public int unlockLevel;
    public int serverVersion;
}
