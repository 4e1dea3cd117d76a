package app.game.soap;

/**
 * Plain holder of two public short values.
 */
public final class PairData
{
	public short first;
	public short second;
}
