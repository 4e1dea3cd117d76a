package app.game.soap;

/**
 * Data holder for slot record info.
 */
public final class SlotRecordInfo
{
	/**
	 * Same fields as SlotRecord; unset fields default to 0 and false.
	 */
	public long timestamp;
	public boolean isUnderConstruction;
	public short attractionType;
	public short attractionNr;
}
