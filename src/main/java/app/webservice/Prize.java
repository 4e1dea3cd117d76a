/*
 * Plain mutable prize record; expires is a long, and all fields start at zero.
 */
package app.webservice;

public final class Prize
{
	public int id;
	public short kind;
	public int amount;
	public int extra;
	public long expires;
}
