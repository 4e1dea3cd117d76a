package app.ellatec.soap;

/**
 * One EllaTec shop item (EllaTecShopItemTable, the EllaTec cache's ShopItemArray; ShopItemConfigParser).
 */
public final class ShopData
{
	public int type;
	public int shopType;
	public int featureId;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public int unlockLevel;
	public int payoutTime;
	public int crownPayout;
	public int rubyPayout;
	public int sapphirePayout;
	public boolean isNew;
}
