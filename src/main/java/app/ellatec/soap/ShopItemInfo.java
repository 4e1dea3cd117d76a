package app.ellatec.soap;

/**
 * A flag, two shorts and a long; value2 holds the widest range.
 */
public final class ShopItemInfo
{
	public boolean flag;
	public short value1;
	public long value2;
	public short value3;
}
