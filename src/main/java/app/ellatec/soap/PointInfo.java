/*
 * Mutable record pairing an item type with a shop number.
 */
package app.ellatec.soap;

public final class PointInfo
{
	public short itemType;
	public short shopNr;
}
