/*
 * Mutable holder of attraction, nest and animal type numbers plus a lock flag.
 */
package app.ellatec.soap;

public final class SlotState {
	public short attractionNr;
	public short nestNr;
	public short animalType;
	public boolean isLocked;
}
