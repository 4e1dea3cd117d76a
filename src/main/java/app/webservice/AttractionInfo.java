package app.webservice;

/**
 * Represents entries in the <LotsArray> collection.
 */
public final class AttractionInfo {
	/**
	 * Stored in GameData2.lots, filled from the LotsArray element.
	 */
	public int zooId;
	public int animalCount;
	public int attractionCount;
	public int capacity;
	public int level;
	public int price;
}
