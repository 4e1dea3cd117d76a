/*
 * Plain mutable holder of an int, a long and a short, with no behavior.
 */
package app.webservice;

public final class CacheRecord {
	public int id;
	public long hash;
	public short version;
}
