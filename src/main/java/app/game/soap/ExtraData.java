package app.game.soap;

/**
 * Plain holder of seven public int values, with no behaviour.
 */
public final class ExtraData
{
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int value7;
}
