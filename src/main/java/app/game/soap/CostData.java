package app.game.soap;

/**
 * Plain holder of six public cost values, with no behaviour.
 */
public final class CostData
{
	public int cost1;
	public int cost2;
	public int cost3;
	public int cost4;
	public int cost5;
	public int cost6;
}
