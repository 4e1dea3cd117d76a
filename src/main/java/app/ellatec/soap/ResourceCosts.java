/*
 * Mutable holder of a slot id and its sapphire, ruby and crown costs.
 */
package app.ellatec.soap;

public final class ResourceCosts {
	public int slotId;
	public int sapphireCost;
	public int rubyCost;
	public int crownCost;
}
