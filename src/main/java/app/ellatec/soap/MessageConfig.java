package app.ellatec.soap;

/**
 * One postcard (message) type with its price and payout (MessageTable; MessageConfigParser).
 */
public final class MessageConfig
{
	public int msgId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;
	public int serverVersion;
	public boolean isNew;
}
