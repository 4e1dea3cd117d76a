/*
 * Plain mutable record of three public fields with an empty constructor.
 */
package app.ellatec.soap;

public final class ScoreRecord2
{
	public int guestId;
	public int guestType;
	public long timestamp;
	
	public ScoreRecord2 () {}
}
