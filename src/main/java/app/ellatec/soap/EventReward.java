package app.ellatec.soap;

/**
 * One event reward of the world's feed (event) table, filled by ServerResponse.parse.
 */
public final class EventReward
{
	public int id;
	public int eventType;
	public int eventTriggerValue;
	public int rewardCrown;
	public int rewardRuby;
	public int rewardSapphire;
	public String message;
	public int movie;
	public int scriptVar;
	public int languageId;
}
