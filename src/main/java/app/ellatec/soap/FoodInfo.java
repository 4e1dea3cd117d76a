/*
 * Holds public fields only, with no logic.
 */
package app.ellatec.soap;

/**
 * One cafe dish (CafeFoodTable; FoodParser).
 */
public final class FoodInfo
{
	public int foodId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	/**
	 * EventLog state 4 credits this times the servings sold to the floor's stock.
	 */
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
	public int chefHat;
	public int potId;
	public int cookTime;
	public int ingredient1;
	public int ingredient2;
	public int servings;
	public boolean isNew;
}
