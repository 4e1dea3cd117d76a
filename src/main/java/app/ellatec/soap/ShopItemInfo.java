package app.ellatec.soap;

/**
 * A flag, two shorts and a long; value1 holds the widest range (the finish time).
 */
public final class ShopItemInfo
{
	public boolean flag;
	public long value1;
	public short value2;
	public short value3;
}
