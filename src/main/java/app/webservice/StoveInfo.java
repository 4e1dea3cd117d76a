/*
 * Plain mutable stove record; the ints start at zero and active starts at false.
 */
package app.webservice;

public final class StoveInfo
{
	public int id;
	public int type;
	public boolean active;
	public int count;
	public int x;
	public int y;
	public int capacity;
	public int level;
}
