/*
 * Plain holder of gift fields with no methods; every number defaults to zero.
 */
package app.webservice;

public final class Gift
{
	public int id;
	public int fromUserId;
	public int toUserId;
	public short kind;
	public int amount;
}
