/*
 * Mutable record of seven public int fields; StaticData holds an array of them in slots.
 */
package app.webservice;

public final class SlotInfo {
	public int x;
	public int y;
	public int width;
	public int height;
	public int id;
	public int floor;
	public int capacity;
}
