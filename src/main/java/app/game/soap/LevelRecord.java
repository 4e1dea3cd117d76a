package app.game.soap;

/** Level record: level, stars, unlock state and a timestamp. */
public final class LevelRecord {
	public short level;
	public short stars;
	public boolean unlocked;
	public long timestamp;
}
