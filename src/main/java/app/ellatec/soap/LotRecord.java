package app.ellatec.soap;

public final class LotRecord {
	public short sizeY;
	public short sizeX;
	public long lotId;
	public boolean isOccupied;
}
