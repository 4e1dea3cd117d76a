/*
 * Plain holder of one reward's counts and ids; every field defaults to 0.
 */
package app.ellatec.soap;

public final class Reward {
    public int nrOfRewardedActions;
    public int rewardReasonId;
    public int rewardItemFeatureId;
    public int rewardRubies;
    public int rewardSapphires;
    public int rewardItemTypeId;
    public int rewardCrowns;
}
