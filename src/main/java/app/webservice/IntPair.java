package app.webservice;

/**
 * Mutable pair of two ints with public fields and no behaviour.
 */
public final class IntPair {
    public int first;
    public int second;
}
