/*
 * Mutable holder of two short values, an item type and a shop number.
 */
package app.ellatec.soap;

public final class SizePair {
	public short itemType;
	public short shopNr;
}
