/*
 * Mutable record; all fields, timestamp included, start at zero.
 */
package app.game.soap;

public final class TimedEntry {
	public int userId;
	public int floorNr;
	public int cookId;
	public short buildingId;
	public long timestamp;
	
	public TimedEntry() {
	}
}
