package app.ellatec.soap;

/**
 * Plain data holder. code is a short, and the other fields are ints.
 */
public final class RoomStatsRecord {
	public int id;
	public short code;
	public int count;
	public int value;
	public int score;
}
