package app.game.soap;

/** Field holder for lot costs. */
public final class LotCosts {
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int value7;
}
