/*
 * Mutable record of seven int fields and one boolean; StaticData keeps an array of them in items.
 */
package app.webservice;

public final class StaticItem {
	public int id;
	public int amount;
	public int rate;
	public int cost;
	public int level;
	public int price;
	public boolean isNew;
	public int cookTime;
}
