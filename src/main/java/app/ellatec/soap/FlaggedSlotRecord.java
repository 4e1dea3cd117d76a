package app.ellatec.soap;

/**
 * Plain holder; enabled starts false, and slot and index start at 0.
 */
public final class FlaggedSlotRecord
{
	public boolean enabled;
	public int slot;
	public int index;


}
