/*
 * Mutable record of three currency costs, identifiers, a level, a type and two flags.
 */
package app.ellatec.soap;

public final class MinigameResult
{
    public int sapphireCost;
    public int crownCost;
    public int rubyCost;
    public int uid;
    public int featureId;
    public int unlockLevel;
    public int type;
    public boolean isInstrument;
    public boolean isNew;
}
