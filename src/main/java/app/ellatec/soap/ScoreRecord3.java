package app.ellatec.soap;

/**
 * Plain value holder; unset counts and the timestamp stay zero.
 */
public final class ScoreRecord3
{
	public short crowns;
	public short rubies;
	public short sapphires;
	public long timestamp;
}
