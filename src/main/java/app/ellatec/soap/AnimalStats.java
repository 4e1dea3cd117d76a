/*
 * Mutable holder of an id, unlock level, build time and three cost values.
 */
package app.ellatec.soap;

public final class AnimalStats {
	public int animalId;
	public int unlockLevel;
	public int buildTime;
	public int sapphireCost;
	public int rubyCost;
	public int crownCost;
}
