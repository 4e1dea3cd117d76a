package app.ellatec.soap;

/**
 * Plain data holder; all four ints default to 0 until assigned.
 */
public final class ZooGridCell {
    
    public int column;
    public int row;
    public int height;
    public int width;
}
