package app.ellatec.soap;

/**
 * One zoo shop item (ZooShopItemTable, the zoo cache's ShopItemArray; ShopItemParser2).
 */
public final class ShopItem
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
