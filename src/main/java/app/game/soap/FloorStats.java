/*
 * Mutable floor record; every field starts at zero.
 */
package app.game.soap;

public final class FloorStats {
	public int floorId;
	public int buildingId;
	public int floorType;
	public int stoveCount;
	public int guestCount;
	
	public FloorStats() {
	}
}
