package app.game.soap;

/**
 * Plain data holder. Every field stays 0 or false until assigned.
 */
public final class ZooTally {
    public int count;
    public boolean flag;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int countF;
    public int countG;
}
