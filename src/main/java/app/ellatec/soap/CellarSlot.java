/*
 * Plain mutable slot record; every field is public and starts at Java defaults.
 */
package app.ellatec.soap;

public final class CellarSlot
{
	public long timestamp;
	public short attractionType;
	public short attractionNr;
	public boolean isUnderConstruction;
}
