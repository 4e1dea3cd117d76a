package app.game.soap;

/**
 * A pet floor entry: its floor id and pet type.
 */
public final class IntPair {
    public int floorId;
    public int petType;
}
