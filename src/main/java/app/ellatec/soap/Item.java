package app.ellatec.soap;

/**
 * One hotel item type of the world's Items table, filled by ServerResponse.parse from the tags its
 * fields are named after.
 */
public final class Item
{
	public int typeId;
	public long buildTime;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int featureId;
	public int starLevel;
	public int[] availableActions;
	public int itemIdRef;
	public int rewardIdToUnlock;
	public boolean isNew;
	public boolean isHidden;
	public int bannerId;
}
