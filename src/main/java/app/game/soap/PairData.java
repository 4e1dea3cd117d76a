package app.game.soap;

/**
 * Plain holder of a ranch shop item record: its item type and shop number.
 */
public final class PairData
{
	public short itemType;
	public short shopNr;
}
