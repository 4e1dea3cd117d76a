/*
 * Mutable holder of a buffet id, a short building id, a floor and a score.
 */
package app.ellatec.soap;

public final class ItemRecord {
	public int buffetId;
	public short buildingId;
	public int floorNr;
	public int score;
}
