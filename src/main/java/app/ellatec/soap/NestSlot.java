package app.ellatec.soap;

/**
 * Has the same fields as CellarSlot, but the two types are not interchangeable.
 */
public final class NestSlot
{
	public long timestamp;
	public short buildingId;
	public short floorNr;
	public boolean inCellar;
}
