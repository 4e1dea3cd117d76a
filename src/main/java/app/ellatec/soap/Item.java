package app.ellatec.soap;

/**
 * One hotel item type of the world's Items table, filled by ServerResponse.parse: value1 typeID, timestamp BuildTime, value2-4 CostCrown/Ruby/Sapphire, value5 FeatureId, value6 StarLevel, value7 AvailableActions, flagA ItemIdRef, flagB RewardIdToUnlock, flagC isNew, flagD isHidden, flagE BannerId.
 */
public final class Item
{
	public int value1;
	public long timestamp;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int[] value7;
	public int flagA;
	public int flagB;
	public boolean flagC;
	public boolean flagD;
	public int flagE;
}
