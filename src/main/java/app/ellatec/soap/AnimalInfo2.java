/*
 * Mutable record of a score and a lot id, with a timestamp.
 */
package app.ellatec.soap;

public final class AnimalInfo2
{
	public int score;
	public long timestamp;
	public short lotId;
}
