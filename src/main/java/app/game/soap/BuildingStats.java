package app.game.soap;

/**
 * Data holder for building stats.
 */
public final class BuildingStats
{
	/**
	 * Plain fields with no validation; unset values default to 0.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	public int floor;
	public int capacity;
	public int level;
}
