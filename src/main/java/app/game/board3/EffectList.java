package app.game.board3;

/**
 * Holds a shared list of pending entries.
 */
public final class EffectList {
    /** Pending entries. */
    public static app.collections2.ObjectList pending;

}
