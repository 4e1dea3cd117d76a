/*
 * Mutable record of six public int fields with no behavior; StaticData keeps an array of them in
 * lots.
 */
package app.webservice;

public final class AttractionLot {
	public int attractionId;
	public int posX;
	public int posY;
	public int level;
	public int capacity;
	public int cost;
}
