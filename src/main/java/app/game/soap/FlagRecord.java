package app.game.soap;

/**
 * Plain holder; until set, flag is false and both ints are zero.
 */
public final class FlagRecord {

	public int id;
	public int count;
	public boolean flag;
}
