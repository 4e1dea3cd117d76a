package app.webservice;

/**
 * level is a short; finishTime is a long defaulting to zero.
 */
public final class BuildingEntry {
	public short level;
	public int id;
	public int x;
	public int y;
	public int cost;
	public long finishTime;
}
