package app.engine.playback;

/**
 * Playback cursor state: the current frame index, the frame data and a
 * set of pending flags and counters.
 *
 * <p>{@link #isFinished()} reports the end of playback once the index has
 * passed the frame data and nothing is pending.</p>
 */
public final class PlaybackCursor {
    /** Current frame index. */
    public int currentIndex;
    /** Pending flag; keeps {@link #isBusy()} true while set. */
    public boolean isPlaying;
    /** Pending counter; positive values keep {@link #isBusy()} true. */
    public int loopCount;
    /** Pending flag; keeps {@link #isBusy()} true while set. */
    public boolean exitRequested;
    /** Cleared on {@link #init()}. */
    public boolean isPaused;
    /** Reset to -1 on {@link #init()}. */
    public int pauseDuration;
    /** Reset to -1 on {@link #init()}. */
    public int levelTarget;
    /** Pending marker; values of 0 or more keep {@link #isBusy()} true. */
    public int audioEvent;

    /** Integer frame buffer. */
    public int[] blobDifficulty;
    /** Frame data; its length marks the end of playback. */
    public short[] replaySeed;
    /** Payload size; not touched by {@link #init()}. */
    public int payloadSize;

    /// Resets the cursor to the first frame and clears all pending state.
    public void init() {
        // Playback restarts at index 1, not 0. A replaySeed of length 1 or less is therefore
        // finished as soon as nothing is pending.
        currentIndex = 1;
        isPlaying    = false;
        loopCount    = 0;
        isPaused     = false;
        pauseDuration = -1;
        levelTarget  = -1;
        // -1 is the idle value, because isBusy treats any audioEvent of 0 or more, including 0, as
        // pending.
        audioEvent   = -1;
        exitRequested = false;
    }

// ── isFinished ────────────────────────────────────────────────────────────

    /// Returns true when all frames have played and no pending events remain.
    public boolean isFinished() {
        // replaySeed must be assigned before this is called. init() never sets it, and a null
        // array throws here.
        int cap = replaySeed.length;
        return currentIndex >= cap && !isBusy();
    }

// ── isBusy ────────────────────────────────────────────────────────────────

    /// Returns true if there are pending playback flags.
    ///
    /// @return true if any flag, the counter or the event marker is active
    public boolean isBusy() {
        // A negative loopCount counts as idle, the same as 0.
        return isPlaying || loopCount > 0 || exitRequested || audioEvent >= 0;
    }
}
