/*
 * Mutable record of an attraction number, lock flag, animal type and nest number.
 */
package app.ellatec.soap;

public final class LevelInfo
{
	public short attractionNr;
	public boolean isLocked;
	public short animalType;
	public short nestNr;
}
