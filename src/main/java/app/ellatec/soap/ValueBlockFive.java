/*
 * Plain holder of five public int fields, each starting at 0.
 */
package app.ellatec.soap;

public final class ValueBlockFive
{
	public int typeId;
	public int guests;
	public int slots;
	public int type;
	public int freeFloors;
}
