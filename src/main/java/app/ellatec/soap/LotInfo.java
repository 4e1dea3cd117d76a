package app.ellatec.soap;

/**
 * Six public ints; GameData keeps an array of these as shops.
 */
public final class LotInfo
{
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
}
