package app.game.soap;

/**
 * Holder for a slot's position, value and type; all fields default to zero.
 */
public final class SlotEntry {
	public int slotId;
	public int slotX;
	public int slotY;
	public int slotValue;
	public short slotType;
	
	public SlotEntry() {
	}
}
