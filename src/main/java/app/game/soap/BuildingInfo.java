package app.game.soap;

/**
 * Plain field holder; ints default to 0 and isNew to false.
 */
public final class BuildingInfo {
	public int id;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public boolean isNew;
}
