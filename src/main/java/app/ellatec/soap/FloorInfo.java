/*
 * Mutable record of an id, three costs and a new flag.
 */
package app.ellatec.soap;

public final class FloorInfo
{
	public int rubyCost;
	public int uid;
	public int crownCost;
	public int sapphireCost;
	public boolean isNew;
}
