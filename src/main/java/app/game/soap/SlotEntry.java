package app.game.soap;

/**
 * Holder for a cafe stove record; all fields default to zero.
 */
public final class SlotEntry {
	public int userId;
	public int floorNr;
	public int stoveId;
	public int stoveNr;
	public short buildingId;
	
	public SlotEntry() {
	}
}
