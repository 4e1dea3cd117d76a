/*
 * Plain mutable record of cost, time and level fields, all public.
 */
package app.ellatec.soap;

public final class EllaTecStats
{
	public int type;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
	public int payoutTime;
}
