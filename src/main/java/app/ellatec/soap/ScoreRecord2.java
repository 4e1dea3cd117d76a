package app.ellatec.soap;

/**
 * A plain holder with no parsing or checks; fields start at zero.
 */
public final class ScoreRecord2
{
	public int count;
	public int level;
	public long timestamp;
	
	public ScoreRecord2 () {}
}
