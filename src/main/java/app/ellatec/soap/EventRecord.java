package app.ellatec.soap;

public final class EventRecord {
	public int eventId;
	public long cacheTime;
	public short flags;
}
