package app.game.soap;

// soap class holding 7 int values
public final class IntBlock7 {
	/**
	 * Plain holder; all seven values start at zero until assigned.
	 */
	public int valueOne;
	public int valueTwo;
	public int valueThree;
	public int valueFour;
	public int valueFive;
	public int valueSix;
	public int valueSeven;
}
