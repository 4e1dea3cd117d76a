package app.game.soap;

/**
 * A friend data record; until set, iLiked is false and both ints are zero.
 */
public final class FlagRecord {

	public int numLikes;
	public int friendStatus;
	public boolean iLiked;
}
