/*
 * Mutable record placing an item type and id in an attraction slot, with a timestamp.
 */
package app.ellatec.soap;

public final class ItemData
{
	public long timestamp;
	public short attractionNr;
	public short slotId;
	public short itemType;
	public short itemId;
}
