package app.game.soap;

/**
 * Plain holder of public event fields, with no behaviour.
 */
public final class EventData
{
	public long id;
	public short type;
	public short value;
	public boolean isActive;
}
