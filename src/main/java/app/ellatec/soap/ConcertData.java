/*
 * Mutable record of a type, a feature id, three costs, a build time, an unlock level and a new
 * flag.
 */
package app.ellatec.soap;

public final class ConcertData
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
