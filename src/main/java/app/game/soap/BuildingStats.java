package app.game.soap;

/**
 * Data holder for building stats.
 */
public final class BuildingStats
{
	/**
	 * Plain fields with no validation; unset values default to 0.
	 */
	public int sapphireCost;
	public int duration;
	public int typeId;
	public int crownCost;
	public int rubyCost;
	public int payoutTime;
	public int level;
}
