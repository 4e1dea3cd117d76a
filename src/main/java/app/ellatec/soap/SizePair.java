package app.ellatec.soap;

public final class SizePair {
	public short width;
	public short height;
}
