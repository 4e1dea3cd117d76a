/*
 * Plain mutable nest slot record; every field is public and unvalidated.
 */
package app.ellatec.soap;

public final class NestSlot
{
	public long timestamp;
	public short animalType;
	public short attractionNr;
	public boolean isDelivered;
}
