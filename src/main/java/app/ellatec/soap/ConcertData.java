package app.ellatec.soap;

/**
 * Plain holder kept in GameState2.items; unset fields stay zero or false.
 */
public final class ConcertData
{
	public int id;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int value1;
	public int value2;
	public boolean isActive;
}
