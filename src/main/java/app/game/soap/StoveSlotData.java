package app.game.soap;

/** Field holder for one stove slot. */
public final class StoveSlotData {
	/**
	 * occupied starts false and the shorts start at 0 until assigned.
	 */
	public boolean occupied;
	public short floorNr;
	public short stoveNr;
	public short slotId;
}
