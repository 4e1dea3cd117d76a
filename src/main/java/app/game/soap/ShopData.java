package app.game.soap;

/**
 * Plain record of public shop fields, with no behaviour of its own.
 */
public final class ShopData
{
	public long cacheHash;
	public short width;
	public short height;
	public short level;
	public short slotType;
}
