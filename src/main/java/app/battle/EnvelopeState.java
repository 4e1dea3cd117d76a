package app.battle;

/**
 * Pair of a kind and a value held by a sequence.
 */
public final class EnvelopeState {
    /**
     * Starts as kind 0 with value 0. SequenceState creates one per sequence.
     */
    public byte kind = 0;
    public int value = 0;
}
