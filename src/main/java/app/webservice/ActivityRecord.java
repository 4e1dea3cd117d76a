/*
 * Plain mutable holder with four public fields and no behavior; callers set and read them
 * directly.
 */
package app.webservice;

public final class ActivityRecord
{
	public boolean		active;
	public long			createdAt;
	public short		category;
	public short		rank;
}
