package app.game.soap;

/**
 * Data holder for a timed value.
 */
public final class TimedValue
{
	/**
	 * No checks here; unset fields keep Java defaults, 0 and 0L.
	 */
	public int id;
	public int value;
	public long timestamp;
}
