package app.game.soap;

/**
 * Data holder for a visiting guest.
 */
public final class TimedValue
{
	/**
	 * No checks here; unset fields keep Java defaults, 0 and 0L.
	 */
	public int id;
	public int guestType;
	public long leaveAt;
}
