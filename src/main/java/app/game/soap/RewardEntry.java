package app.game.soap;

/**
 * Plain holder for a cafe buffet record; all fields stay zero until assigned.
 */
public final class RewardEntry {
	public int buffetId;
	public int score;
	public int floorNr;
	public short buildingId;
	
	public RewardEntry() {
	}
}
