/*
 * Mutable record of a grid position, a slot id, an item type and two default ids.
 */
package app.ellatec.soap;

public final class CostInfo
{
	public int posX;
	public int posY;
	public int slotId;
	public int itemType;
	public int defaultTypeId;
	public int defaultFeatureId;
}
