package app.webservice;

/**
 * Represents entries in the <SlotArray> collection.
 */
public final class ResourceCounts {
	/**
	 * Stored in GameData2.slots, filled from the SlotArray element.
	 */
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;
	public int sixth;
	public int seventh;
}
