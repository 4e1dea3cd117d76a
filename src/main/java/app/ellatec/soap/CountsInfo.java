package app.ellatec.soap;

/**
 * Six public ints with no logic; GameData keeps these as lots.
 */
public final class CountsInfo
{
	public int lotId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int score;
}
