/*
 * Mutable record tying a floor, building and slot to an item type and id, with a timestamp.
 */
package app.ellatec.soap;

public final class AnimalEntry
{
	public int floorNr;
	public long timestamp;
	public short buildingId;
	public int slotId;
	public int itemType;
	public int itemId;
}
