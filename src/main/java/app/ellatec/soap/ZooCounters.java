/*
 * Plain data holder with a feature id, a type, a new flag, three costs, an unlock level and a
 * build time.
 */
package app.ellatec.soap;

public final class ZooCounters
{
    public int featureId;
    public int type;
    public boolean isNew;
    public int sapphireCost;
    public int crownCost;
    public int rubyCost;
    public int unlockLevel;
    public int buildTime;

}
