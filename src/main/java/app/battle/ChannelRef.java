package app.battle;

/**
 * Reference to a sequence with a start and an end index.
 */
public final class ChannelRef {
    /**
     * A null track means no reference. clear() returns all three fields to these defaults.
     */
    public SequenceState track = null;
    public int startIndex = 0;
    public int endIndex = 0;

    /** Clears the reference. */
    public final void clear() {
        this.track = null;
        this.startIndex = 0;
        this.endIndex = 0;
    }
}
