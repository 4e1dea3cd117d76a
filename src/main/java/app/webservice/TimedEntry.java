/*
 * Mutable record of an int, a short and a long, with no behavior.
 */
package app.webservice;

public final class TimedEntry {
	public int id;
	public short floor;
	public long timestamp;
}
