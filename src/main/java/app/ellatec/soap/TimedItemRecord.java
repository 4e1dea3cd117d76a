/*
 * Mutable holder of user, long timestamp, building, floor and cook ids.
 */
package app.ellatec.soap;

public final class TimedItemRecord {
	public int userId;
	public long timestamp;
	public short buildingId;
	public int floorNr;
	public int cookId;
}
