/*
 * Plain mutable offer record; all five int fields default to zero.
 */
package app.webservice;

public final class Offer
{
	public int id;
	public int amount;
	public int price;
	public int count;
	public int limit;
}
