package app.game.soap;

/**
 * Two ints; this class gives them no fixed meaning.
 */
public final class IntPair {
    public int first;
    public int second;
}
