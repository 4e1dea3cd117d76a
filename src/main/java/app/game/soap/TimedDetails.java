package app.game.soap;

/**
 * Holds the TimedEntry fields plus points and rank; every field starts at zero.
 */
public final class TimedDetails {
	public int entryId;
	public int level;
	public int score;
	public int points;
	public int rank;
	public short flags;
	public long timestamp;
	
	public TimedDetails() {
	}
}
