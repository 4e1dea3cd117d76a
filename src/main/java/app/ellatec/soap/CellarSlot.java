package app.ellatec.soap;

/**
 * Has the same fields as NestSlot, but the two types are not interchangeable.
 */
public final class CellarSlot
{
	public long timestamp;
	public short buildingId;
	public short floorNr;
	public boolean inCellar;
}
