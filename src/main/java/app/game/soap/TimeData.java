package app.game.soap;

/**
 * Plain holder of the ranch lot record: its finish time, lot id and score.
 */
public final class TimeData
{
	public long time;
	public short lotId;
	public int score;
}
