package app.game.soap;

/**
 * Plain holder of a nest shop entry, with no behaviour.
 */
public final class CostData
{
	public int type;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
}
