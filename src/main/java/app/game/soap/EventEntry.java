/*
 * Mutable event record; its fields stay zero until assigned.
 */
package app.game.soap;

public final class EventEntry {
	public int eventId;
	public int level;
	public short flags;
	public long timestamp;
	
	public EventEntry() {
	}
}
