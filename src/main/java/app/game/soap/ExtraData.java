package app.game.soap;

/**
 * Plain holder of a ranch slot placement, with no behaviour.
 */
public final class ExtraData
{
	public int attractionType;
	public int posX;
	public int posY;
	public int slotId;
	public int itemType;
	public int defaultTypeId;
	public int defaultFeatureId;
}
