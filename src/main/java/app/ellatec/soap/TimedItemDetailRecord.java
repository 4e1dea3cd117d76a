/*
 * Plain holder of six public fields, each zero until assigned.
 */
package app.ellatec.soap;

public final class TimedItemDetailRecord
{
	public int nr;
	public long buildTime;
	public int rubyCost;
	public int sapphireCost;
	public short buildingId;
	public int crownCost;


}
