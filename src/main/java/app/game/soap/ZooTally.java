/*
 * Plain public record of seven int fields and one flag, defaulting to zero and false.
 */
package app.game.soap;

public final class ZooTally {
    public int type;
    public boolean isNew;
    public int featureId;
    public int crownCost;
    public int rubyCost;
    public int sapphireCost;
    public int buildTime;
    public int unlockLevel;
}
