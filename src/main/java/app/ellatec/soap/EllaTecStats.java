package app.ellatec.soap;

/**
 * A plain holder with no parsing or checks; all fields start at zero.
 */
public final class EllaTecStats
{
	public int width;
	public int height;
	public int xPos;
	public int yPos;
	public int rotation;
	public int stage;
	public int cost;
}
