/*
 * Mutable record of a type's three costs, build time and unlock level.
 */
package app.ellatec.soap;

public final class LotInfo
{
	public int type;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
}
