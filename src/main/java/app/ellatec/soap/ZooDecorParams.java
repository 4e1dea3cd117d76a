/*
 * Plain holder for a decor item's type, payout and build times, three costs and unlock level.
 */
package app.ellatec.soap;

public final class ZooDecorParams {
    
    public int decorType;
    public int payoutTime;
    public int crownCost;
    public int rubyCost;
    public int sapphireCost;
    public int buildTime;
    public int unlockLevel;
}
