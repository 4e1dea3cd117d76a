package app.game.soap;

/**
 * Holder for a placed cafe food record; every field starts at zero.
 */
public final class TimedDetails {
	public int userId;
	public int floorNr;
	public int foodId;
	public int placement;
	public int servingsLeft;
	public short buildingId;
	public long timestamp;
	
	public TimedDetails() {
	}
}
