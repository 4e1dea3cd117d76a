/*
 * Plain data holder of six public fields and no methods; each starts at zero.
 */
package app.game.soap;

public final class ExtendedRecord {

	public int nr;
	public int crownCost;
	public long buildTime;
	public short buildingId;
	public int rubyCost;
	public int sapphireCost;
}
