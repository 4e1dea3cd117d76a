package app.ellatec.soap;

/**
 * Plain mutable holder. Every field is zero or false until assigned.
 */
public final class PetStatsRecord {
	public int id;
	public boolean active;
	public int level;
	public int count;
	public int score;
	public int cost;
	public int rank;
	public int total;
}
