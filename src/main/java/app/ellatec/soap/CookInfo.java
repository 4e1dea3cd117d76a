/*
 * Holds public fields only, with no logic.
 */
package app.ellatec.soap;

/**
 * One cafe cook type (CafeCookTable; CookParser).
 */
public final class CookInfo
{
	public int cookId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
	/**
	 * EventLog.placeCook adds this to the elapsed seconds to set a cook's timer.
	 */
	public int cookTime;
	public int chefHat;
	public boolean isNew;
	public boolean isHidden;
}
