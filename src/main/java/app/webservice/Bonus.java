/*
 * Plain mutable holder of bonus fields with no methods; every field starts at zero.
 */
package app.webservice;

public final  class Bonus
{
	public int id;
	public short kind;
	public int amount;
	public int extra;
	public int extra2;
	public int extra3;
	public long expires;
}
