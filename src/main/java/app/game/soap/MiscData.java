package app.game.soap;

/**
 * Plain holder of a floor slot item record: its finish time, floor, slot, item and building.
 */
public final class MiscData
{
	public long time;
	public int floorNr;
	public int slotId;
	public int itemType;
	public int itemId;
	public short buildingId;
}
