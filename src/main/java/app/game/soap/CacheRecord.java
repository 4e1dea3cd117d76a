package app.game.soap;

/** Tiny record: numeric id plus a short and a long value. */
public final class CacheRecord {
	/**
	 * Fields default to 0 until assigned; nothing here validates them.
	 */
	public int id;
	public short flags;
	public long timestamp;
}
