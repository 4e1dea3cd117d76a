package app.game.soap;

/**
 * Plain holder of a nest slot price entry, with no behaviour.
 */
public final class StatData
{
	public int slotId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
}
