package app.game.soap;

// soap class holding a zoo animal record
public final class LongShortRecord {
	/**
	 * Plain holder; numbers start at zero and isDelivered at false.
	 */
	public long finishTime;
	public short animalType;
	public boolean isDelivered;
	public short attractionNr;
}
