package app.game.soap;

/**
 * Data holder for a slot record.
 */
public final class SlotRecord
{
	/**
	 * Unset fields default to 0 and false.
	 */
	public long timestamp;
	public boolean isDelivered;
	public short animalType;
	public short attractionNr;
}
