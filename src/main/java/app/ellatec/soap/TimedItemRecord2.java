/*
 * Plain holder of four public fields, each zero until assigned.
 */
package app.ellatec.soap;

public final class TimedItemRecord2
{
	public int floorNr;
	public long timestamp;
	public short buildingId;
	public int floorType;


}
