package app.game.soap;

/**
 * Plain holder of a public id, a position and an enabled flag.
 */
public final class FlagData
{
	public short id;
	public short x;
	public short y;
	public boolean enabled;
}
