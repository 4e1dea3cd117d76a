/*
 * Mutable holder of a slot id, a position, type ids and a default feature id.
 */
package app.ellatec.soap;

public final class LevelStats {
	public int attractionType;
	public int defaultTypeId;
	public int posY;
	public int slotId;
	public int itemType;
	public int defaultFeatureId;
	public int posX;
}
