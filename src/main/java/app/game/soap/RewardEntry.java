package app.game.soap;

/**
 * Plain holder for reward fields; all stay zero until assigned.
 */
public final class RewardEntry {
	public int rewardId;
	public int rewardValue;
	public int rewardCount;
	public short rewardType;
	
	public RewardEntry() {
	}
}
