package app.webservice;

/**
 * buildingId is a short; finishTime is a long defaulting to zero.
 */
public final class BuildingEntry {
	public short buildingId;
	public int floorNr;
	public int slotId;
	public int itemType;
	public int itemId;
	public long finishTime;
}
