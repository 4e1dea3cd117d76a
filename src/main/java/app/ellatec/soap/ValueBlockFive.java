package app.ellatec.soap;

/**
 * Plain holder of five ints, each 0 until assigned; nothing here checks them.
 */
public final class ValueBlockFive
{
	public int valueOne;
	public int valueTwo;
	public int valueThree;
	public int valueFour;
	public int valueFive;
}
