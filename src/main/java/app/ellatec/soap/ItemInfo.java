/*
 * Mutable record of a feature's type, id, three costs, build time, unlock level and new flag.
 */
package app.ellatec.soap;

public final class ItemInfo
{
	public boolean isNew;
	public int type;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
}
