package app.ellatec.soap;

public final class AttractionStats {
	public int attractionId;
	public int income;
	public int visitors;
	public int capacity;
	public int rating;
	public int cost;
}
