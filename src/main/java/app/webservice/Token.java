/*
 * Plain mutable token record; expires is a long, and all fields start at zero.
 */
package app.webservice;

public final class Token
{
	public int id;
	public int amount;
	public short kind;
	public long expires;
}
