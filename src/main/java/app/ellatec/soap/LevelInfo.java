package app.ellatec.soap;

/**
 * Three shorts, each in -32768 to 32767, and one flag.
 */
public final class LevelInfo
{
	public short value1;
	public boolean flag;
	public short value2;
	public short value3;
}
