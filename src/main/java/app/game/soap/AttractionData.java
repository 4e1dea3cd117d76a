package app.game.soap;

/** Field holder for attraction data. */
public final class AttractionData {
	/**
	 * All six fields default to 0 until something assigns them.
	 */
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
}
