/*
 * Plain holder for one reward's currency amounts, action count, and reason and item ids.
 */
package app.game.soap;

/**
 * Reward object.
 */
public final class Reward {

	public int rewardCrowns;
	public int nrOfRewardedActions;
	public int rewardRubies;
	public int rewardSapphires;
	public int rewardReasonId;
	public int rewardItemFeatureId;
	public int rewardItemTypeId;
}
