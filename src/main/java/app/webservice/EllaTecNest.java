/*
 * Mutable record of four public int fields; StaticData keeps an array of them as nests.
 */
package app.webservice;

public final class EllaTecNest {
	public int x;
	public int y;
	public int id;
	public int capacity;
}
