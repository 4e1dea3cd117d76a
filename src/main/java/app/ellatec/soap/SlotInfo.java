package app.ellatec.soap;

/**
 * Seven public ints with no logic; fields default to 0.
 */
public final class SlotInfo
{
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int value7;
}
