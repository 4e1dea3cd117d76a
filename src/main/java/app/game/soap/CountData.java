package app.game.soap;

/**
 * Plain holder of six public counts, with no behaviour.
 */
public final class CountData
{
	public int count1;
	public int count2;
	public int count3;
	public int count4;
	public int count5;
	public int count6;
}
