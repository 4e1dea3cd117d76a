package app.game.soap;

/**
 * Plain holder of public time, id, counts and kind.
 */
public final class MiscData
{
	public long time;
	public int id;
	public int count1;
	public int count2;
	public int count3;
	public short kind;
}
