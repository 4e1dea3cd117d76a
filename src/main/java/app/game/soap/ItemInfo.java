package app.game.soap;

/**
 * Plain holder of public item fields, with no behaviour.
 */
public final class ItemInfo
{
	public int itemId;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
	public boolean isAvailable;
}
