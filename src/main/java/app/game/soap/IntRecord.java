package app.game.soap;

/**
 * A floor type entry, with no behaviour; each field starts at zero.
 */
public final class IntRecord {

	public int typeId;
	public int guests;
	public int slots;
	public int type;
	public int freeFloors;
}
