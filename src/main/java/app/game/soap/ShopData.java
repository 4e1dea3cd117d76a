/*
 * Plain holder of a slot item record with finish time and attraction number.
 */
package app.game.soap;

public final class ShopData
{
	public long finishTime;
	public short slotId;
	public short itemType;
	public short itemId;
	public short attractionNr;
}
