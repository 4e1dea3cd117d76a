package app.game.soap;

// soap class holding 4 int values
public final class IntBlock4 {
	/**
	 * Plain holder; all four values start at zero until assigned.
	 */
	public int firstValue;
	public int secondValue;
	public int thirdValue;
	public int fourthValue;
}
