package app.game.soap;

// soap class holding a long, two shorts and a flag
public final class LongShortRecord {
	/**
	 * Plain holder; numbers start at zero and the flag at false.
	 */
	public long longValue;
	public short shortValueA;
	public boolean flag;
	public short shortValueB;
}
