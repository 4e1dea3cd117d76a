/*
 * Mutable holder of an id, a long timestamp, a short building id and a floor.
 */
package app.ellatec.soap;

public final class TimedRecord {
	public int id;
	public long timestamp;
	public short buildingId;
	public int floorNr;
}
