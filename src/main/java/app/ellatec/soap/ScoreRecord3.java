/*
 * Mutable record of a slot, an item type and an item id as shorts, plus a long timestamp.
 */
package app.ellatec.soap;

public final class ScoreRecord3
{
	public short slotId;
	public short itemType;
	public short itemId;
	public long timestamp;
}
