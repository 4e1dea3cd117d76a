package app.ellatec.soap;

/**
 * Plain holder like TimedItemRecord2 with two more ints; all fields start at 0.
 */
public final class TimedItemDetailRecord
{
	public int count;
	public long timestamp;
	public int firstValue;
	public int secondValue;
	public short flags;
	public int index;


}
