package app.ellatec.soap;

/**
 * Holder for a long timestamp and four short values.
 */
public final class ItemData
{
	public long timestamp;
	public short value1;
	public short value2;
	public short value3;
	public short value4;
}
