package app.game.soap;

/**
 * Plain field holder of per-level numbers; all default to zero.
 */
public final class LevelStats {
	public int limit;
	public int coins;
	public int crowns;
	public int rubies;
	public int sapphires;
	public int experience;
}
