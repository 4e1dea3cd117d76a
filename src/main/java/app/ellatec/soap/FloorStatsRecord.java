/*
 * Mutable holder of a stove id, three costs and a chef hat count.
 */
package app.ellatec.soap;

public final class FloorStatsRecord {
	public int stoveId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int chefHat;
}
