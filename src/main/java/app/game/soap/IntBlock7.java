package app.game.soap;

// soap class holding a zoo attraction type entry
public final class IntBlock7 {
	/**
	 * Plain holder; all seven values start at zero until assigned.
	 */
	public int type;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int buildTime;
	public int payoutTime;
	public int unlockLevel;
}
