/*
 * Mutable record of two shorts, a boolean and a long, with no behavior.
 */
package app.webservice;

public final class ItemEntry {
	public short amount;
	public boolean isNew;
	public short level;
	public long id;
}
