/*
 * Mutable record of a slot id and its crown, ruby and sapphire costs.
 */
package app.ellatec.soap;

public final class NestInfo
{
	public int slotId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
}
