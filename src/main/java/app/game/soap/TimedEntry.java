package app.game.soap;

/**
 * Holder for timed entry fields; the timestamp is a long, and every field starts at zero.
 */
public final class TimedEntry {
	public int entryId;
	public int level;
	public int score;
	public short flags;
	public long timestamp;
	
	public TimedEntry() {
	}
}
