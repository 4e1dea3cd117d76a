package app.ellatec.soap;

/**
 * Plain mutable data holder. All fields are zero until assigned.
 */
public final class FloorStatsRecord {
	public int id;
	public int count;
	public int value;
	public int score;
	public int rank;
}
