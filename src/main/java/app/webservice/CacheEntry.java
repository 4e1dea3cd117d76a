/*
 * Mutable record of four short fields and one long field, with no behavior.
 */
package app.webservice;

public final class CacheEntry {
	public short width;
	public short height;
	public short row;
	public short col;
	public long time;
}
