package app.game.soap;

/**
 * Five public ints with no behaviour; each starts at zero.
 */
public final class IntRecord {

	public int first;
	public int second;
	public int third;
	public int fourth;
	public int fifth;
}
