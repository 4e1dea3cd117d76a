package app.game.soap;

/** Field holder for shop costs. */
public final class ShopCosts {
	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
}
