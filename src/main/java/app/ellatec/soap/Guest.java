package app.ellatec.soap;

/**
 * One guest type of the world's Guests table, filled by ServerResponse.parse.
 */
public final class Guest
{
	public int typeId;
	public int crownPayment;
	public int rubyPayment;
	public int sapphirePayment;
	public long visitLength;
	public boolean isVIP;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int modelNr;
	public int seasonValue;
	public boolean isNew;
	public int starLevel;
}
