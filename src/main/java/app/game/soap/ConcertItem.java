/*
 * Public fields only, with no behaviour; each int starts at 0 and isNew at false.
 */
package app.game.soap;

public final class ConcertItem {
	public int type;
	public int sapphireCost;
	public int buildTime;
	public int unlockLevel;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public boolean isNew;
}
