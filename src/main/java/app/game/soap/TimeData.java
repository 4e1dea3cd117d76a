package app.game.soap;

/**
 * Plain holder of public time, kind and id fields.
 */
public final class TimeData
{
	public long time;
	public short kind;
	public int id;
}
