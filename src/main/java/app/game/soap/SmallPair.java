package app.game.soap;

/** Tiny container for a pair of short values. */
public final class SmallPair {
	public short first;
	public short second;
}
