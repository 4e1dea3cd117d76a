package app.webservice;

/**
 * Represents entries in the <ShopArray> collection.
 */
public final class LotInfo {
	/**
	 * Stored in GameData2.shops, filled from the ShopArray element.
	 */
	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;
	public int sixth;
}
