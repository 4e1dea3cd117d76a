package app.game.soap;

// soap class with the same layout as LongShortRecord
public final class LongShortCopy {
	/**
	 * A distinct type, so it cannot stand in for LongShortRecord.
	 */
	public long finishTime;
	public short attractionType;
	public boolean isUnderConstruction;
	public short attractionNr;
}
