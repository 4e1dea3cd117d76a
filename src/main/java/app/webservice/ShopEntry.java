/*
 * Mutable record of six public int fields; StaticData holds these in its shops array.
 */
package app.webservice;

public final class ShopEntry {
	public int id;
	public int x;
	public int y;
	public int type;
	public int amount;
	public int cost;
}
