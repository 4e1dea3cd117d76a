package app.ellatec.soap;

/**
 * An int, a long timestamp, a short and three more ints, with no logic.
 */
public final class AnimalEntry
{
	public int value1;
	public long timestamp;
	public short value2;
	public int value3;
	public int value4;
	public int value5;
}
