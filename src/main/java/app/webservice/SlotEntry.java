/*
 * Mutable record of one boolean and three short fields, with no behavior.
 */
package app.webservice;

public final class SlotEntry {
	public boolean isHidden;
	public short x;
	public short y;
	public short id;
}
