package app.game.soap;

/** Field holder for item costs. */
public final class ItemCosts {
	/**
	 * All four fields default to 0 until something assigns them.
	 */
	public int value1;
	public int value2;
	public int value3;
	public int value4;
}
