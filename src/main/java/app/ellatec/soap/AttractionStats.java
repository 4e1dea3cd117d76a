/*
 * Mutable holder of a lot id, build time, score and three cost values.
 */
package app.ellatec.soap;

public final class AttractionStats {
	public int lotId;
	public int buildTime;
	public int rubyCost;
	public int crownCost;
	public int score;
	public int sapphireCost;
}
