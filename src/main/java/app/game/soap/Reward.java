package app.game.soap;

/**
 * Reward object.
 */
public final class Reward {

	/**
	 * Plain holder with no parser of its own, so every field starts at 0.
	 */
	public int count;
	public int type;
	public int value;
	public int duration;
	public int multiplier;
	public int progress;
	public int level;
}
