package app.game.soap;

/**
 * Plain field holder; unset ints stay 0 and isNew stays false.
 */
public final class ConcertItem {
	public int itemId;
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public boolean isNew;
}
