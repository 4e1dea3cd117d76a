/*
 * Plain holder of one reward's id, type, name and counts.
 */
package app.game.soap;

public final class RewardInfo2 {
    public int rewardId;
    public String rewardType;
    public String rewardName;
    public int quantity;
    public int amount;
}
