/*
 * Mutable holder of a score, a long finish time and a short lot id.
 */
package app.ellatec.soap;

public final class EventRecord {
	public int score;
	public long finishTime;
	public short lotId;
}
