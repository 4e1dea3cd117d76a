/*
 * Plain holder of an item's type, feature, costs, build time and unlock level.
 */
package app.game.soap;

public final class ItemInfo
{
	public int type;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
	public boolean isNew;
}
