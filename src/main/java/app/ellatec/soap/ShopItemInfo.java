package app.ellatec.soap;

/**
 * A flag, two shorts and a long (the finish time).
 */
public final class ShopItemInfo
{
	public boolean isUnderConstruction;
	public long finishTime;
	public short shopNr;
	public short shopType;
}
