package app.webservice;

/**
 * Represents entries in the <NestArray> collection.
 */
public final class PriceInfo {
	/**
	 * Stored in GameData2.nests, filled from the NestArray element.
	 */
	public int first;
	public int second;
	public int third;
	public int fourth;
}
