package app.ellatec.soap;

public final class SlotState {
	public short slotId;
	public short height;
	public short width;
	public boolean isLocked;
}
