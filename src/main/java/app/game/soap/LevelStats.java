/*
 * Holds six public int fields, each 0 until assigned, with no behaviour.
 */
package app.game.soap;

public final class LevelStats {
	public int defaultFeatureId;
	public int posX;
	public int posY;
	public int slotId;
	public int itemType;
	public int defaultTypeId;
}
