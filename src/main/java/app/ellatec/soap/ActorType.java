package app.ellatec.soap;

/**
 * One pet type of the Pets table (PetItemParser); field names follow the parser.
 */
public final class ActorType
{
	public int petId;
	public int petType;
	public int petRace;
	public int crownCost;
	public int rubyCost;
	public int sapphireCost;
	public long petTime;
	public int crownRewardId;
	public boolean isNew;
	public int renameCrownPrice;
	public int renameRubyPrice;
	public int renameSapphirePrice;
}
