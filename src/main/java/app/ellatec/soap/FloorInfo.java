package app.ellatec.soap;

public final class FloorInfo
{
	public int buildingId;
	public int floorNr;
	public int typeId;
	public int petId;
	public boolean isNew;
}
