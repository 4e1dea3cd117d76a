package app.ellatec.soap;

/**
 * Plain holder of counts and an open flag. Each field starts at 0 or false.
 */
public final class ZooCounters
{
    public int coins;
    public int totalVisitors;
    public boolean isOpen;
    public int itemCount;
    public int animalCount;
    public int attractionCount;
    public int shopCount;
    public int nestCount;

}
