/*
 * Mutable holder of a building id, a new flag, and purchase and replacement costs.
 */
package app.ellatec.soap;

public final class PetStatsRecord {
	public int buildingId;
	public boolean isNew;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int replaceCostCrown;
	public int replaceCostRuby;
	public int replaceCostSapphire;
}
