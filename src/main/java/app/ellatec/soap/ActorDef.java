package app.ellatec.soap;

/**
 * One pet-floor consumable type of the world's Consumables table, filled by ServerResponse.parse (timestamp is LifeTime).
 */
public final class ActorDef
{
	public int id;
	public int vendorType;
	public int costCrown;
	public int costRuby;
	public int costSapphire;
	public int typeId;
	public int quality;
	public long lifeTime;
	public int featureId;
	public int starLevel;
	public int petGroup;
	public boolean isNew;
}
