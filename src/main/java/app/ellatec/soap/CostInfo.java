package app.ellatec.soap;

public final class CostInfo
{
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
}
