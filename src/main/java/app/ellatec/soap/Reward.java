package app.ellatec.soap;

/**
 * Plain value holder with public fields; unset fields read as 0.
 */
public final class Reward {
    public int kind;
    public int level;
    public int xp;
    public int crowns;
    public int rubies;
    public int sapphires;
    public int count;
}
