package app.game.soap;

// soap class with the same layout as LongShortRecord
public final class LongShortCopy {
	/**
	 * A distinct type, so it cannot stand in for LongShortRecord.
	 */
	public long longValue;
	public short shortValueA;
	public boolean flag;
	public short shortValueB;
}
