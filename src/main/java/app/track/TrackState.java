/*
 * Tracks playback progress through a sample array. Playback counts as finished only when position
 * has reached the array's end and none of the ended, paused, waiting or skip flags is pending.
 */
package app.track;

public final class TrackState {
    public short[] samples;
    public int skipTo;
    public int elapsedMs;
    public int position;
    public int[] levels;
    public boolean ended;
    public boolean paused;
    public boolean muted;
    public int waitUntil;
    public int pending;
    public int mode;

    /**
     * Leaves samples, levels and elapsedMs untouched; skipTo of -1 keeps hasPending from counting a
     * skip.
     */
    public final void reset() {
        position = 1;
        waitUntil = 0;
        paused = false;
        ended = false;
        skipTo = -1;
        muted = false;
        pending = -1;
        mode = -1;
    }

    public boolean hasPending() {
        // Any one condition blocks finishing; skipTo of 0 or more counts as a pending skip.
        return ended || waitUntil > 0 || paused || skipTo >= 0;
    }

    public final boolean isFinished() {
        // samples must be non-null, or this throws NullPointerException.
        return position >= samples.length && !hasPending();
    }
}
