package app.ellatec.soap;

/**
 * Plain data holder. timestamp is a long, and code is a short.
 */
public final class TimedStatRecord {
	public int id;
	public long timestamp;
	public short code;
	public int count;
	public int value;
	public int score;
	public int rank;
}
