package app.game.soap;

/**
 * Plain field holder; ints default to 0 and isOpen to false.
 */
public final class BuildingInfo {
	public int id;
	public int width;
	public int height;
	public int capacity;
	public boolean isOpen;
}
