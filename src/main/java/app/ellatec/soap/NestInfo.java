package app.ellatec.soap;

/**
 * Four public ints; the class has no methods of its own.
 */
public final class NestInfo
{
	public int value1;
	public int value2;
	public int value3;
	public int value4;
}
