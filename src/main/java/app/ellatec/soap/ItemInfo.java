package app.ellatec.soap;

/**
 * Data holder with one flag and seven ints, and no parsing.
 */
public final class ItemInfo
{
	public boolean flag;
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int value7;
}
