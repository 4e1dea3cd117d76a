package app.ellatec.soap;

/**
 * Plain data holder. timestamp is a long, and the other fields default to zero.
 */
public final class TimedItemRecord {
	public int id;
	public long timestamp;
	public short code;
	public int count;
	public int value;
}
