/*
 * Mutable holder of user, short building id, floor and stove fields.
 */
package app.ellatec.soap;

public final class RoomStatsRecord {
	public int userId;
	public short buildingId;
	public int floorNr;
	public int stoveId;
	public int stoveNr;
}
