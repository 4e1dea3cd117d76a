/*
 * Cached parse of one sequence entry, filled by EventSequencer.loadHeaders, with loopStart already
 * in ticks.
 */
package app.sequence;

public final class SequenceHeader {
    public int channelCount;
    public short sequenceId;
    public short duration;
    public boolean looping;
    public int loopStart;
    public short activeSlotCount;
    public short[] commands;
}
