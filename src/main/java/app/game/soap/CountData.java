package app.game.soap;

/**
 * Plain holder of a ranch lot entry, with no behaviour.
 */
public final class CountData
{
	public int lotId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int score;
}
