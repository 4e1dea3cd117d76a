/*
 * Mutable holder of user, long timestamp, building, floor, food, servings and placement.
 */
package app.ellatec.soap;

public final class TimedStatRecord {
	public int userId;
	public long timestamp;
	public short buildingId;
	public int floorNr;
	public int foodId;
	public int servingsLeft;
	public int placement;
}
