package app.ellatec.soap;

/**
 * Plain data holder of seven ints, all defaulting to 0.
 */
public final class ZooDecorParams {
    
    public int decorType;
    public int variant;
    public int posX;
    public int posY;
    public int rotation;
    public int scale;
    public int colour;
}
