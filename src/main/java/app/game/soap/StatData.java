package app.game.soap;

/**
 * Plain holder of four public stat values, with no behaviour.
 */
public final class StatData
{
	public int stat1;
	public int stat2;
	public int stat3;
	public int stat4;
}
