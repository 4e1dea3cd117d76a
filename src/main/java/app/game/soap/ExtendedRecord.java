package app.game.soap;

/**
 * Has PackedRecord's fields plus level and score, without extending it.
 */
public final class ExtendedRecord {

	public int id;
	public int count;
	public long timestamp;
	public short slot;
	public int level;
	public int score;
}
