package app.ellatec.soap;

/**
 * Six public ints with no logic; GameData keeps these as lots.
 */
public final class CountsInfo
{
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
}
