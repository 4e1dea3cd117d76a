/*
 * Plain mutable reward record with no methods; its fields start at zero.
 */
package app.webservice;

public final class Reward
{
	public int id;
	public short kind;
	public int amount;
	public int extra;
}
