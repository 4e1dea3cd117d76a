package app.game.soap;

/**
 * Data holder for a slot record.
 */
public final class SlotRecord
{
	/**
	 * Same fields as SlotRecordInfo; unset fields default to 0 and false.
	 */
	public long timestamp;
	public boolean isLocked;
	public short slotIndex;
	public short level;
}
