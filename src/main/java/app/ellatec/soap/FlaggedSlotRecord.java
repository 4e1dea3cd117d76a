package app.ellatec.soap;

/**
 * Plain holder; iLiked starts false, and numLikes and friendStatus start at 0.
 */
public final class FlaggedSlotRecord
{
	public boolean iLiked;
	public int numLikes;
	public int friendStatus;


}
