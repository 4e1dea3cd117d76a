/*
 * Mutable record of a slot's position, attraction and item types, and default type and feature
 * ids.
 */
package app.ellatec.soap;

public final class SlotInfo
{
	public int attractionType;
	public int posX;
	public int posY;
	public int slotId;
	public int itemType;
	public int defaultTypeId;
	public int defaultFeatureId;
}
