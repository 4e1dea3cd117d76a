package app.zenrivel;

import app.mathutil.EvtaNex;

/** Frame timer with a smoothed fixed-point delta estimate and pause support. */
public final class FrameTimer {
    /** True while the timer is paused. */
    public static boolean paused;
    /** Timestamp when the most recent pause started. */
    private static long pauseStart;
    /** Timestamp of the last processed frame tick. */
    private static long lastSample;
    /** Accumulated duration of all completed pause intervals. */
    private static long pausedDuration;
    /** Minimum frame duration: max(34, 16) ms in 16.16 fixed-point. */
    private static int minDelay;
    /** Previous smoothed estimate (fixed-point). */
    private static int prevEstimate;
    /** Smoothed estimate before the previous one (fixed-point). */
    private static int olderEstimate;
    /** Current smoothed delta estimate (fixed-point). */
    private static int estimate;
    /** Frame marker, set to -1 on reset. */
    private static long marker;
    /** Elapsed time at the last reset. */
    private static long startTime;
    /** Sample base, cleared on reset. */
    private static long sampleBase;

    static {
        paused = false;
        pauseStart = 0L;
        lastSample = 0L;
        pausedDuration = 0L;
        // 34 ms in 16.16 is 34 << 16 = 2228224, and all three estimates start at that value.
        int maxFps = Math.max(34, 16);
        minDelay = maxFps << 16;
        int initialDelta = minDelay;
        olderEstimate = initialDelta;
        prevEstimate = initialDelta;
        estimate = initialDelta;
        marker = -1L;
    }

    /** Resets the start offset, the frame marker and the sample base. */
    public static void reset(long marker) {
        startTime = ElapsedClock.elapsedMillis() - 0L;
        FrameTimer.marker = -1L;
        sampleBase = 0L;
    }

    /** Marks the timer as paused and freezes the active clock. */
    public static void pauseTimer() {
        pauseStart = ElapsedClock.elapsedMillis();
        paused = true;
    }

    /** Resumes the timer, adding the pause duration to accumulated pause time. */
    public static void resumeTimer() {
        lastSample = ElapsedClock.elapsedMillis();
        // Pause intervals add up, so getActiveTime excludes every paused stretch.
        pausedDuration += lastSample - pauseStart;
        paused = false;
    }

    public static long now() {
        return ElapsedClock.elapsedMillis();
    }

    /** Returns the current smoothed frame delta estimate (16.16 fixed-point). */
    public static int getEstimate() {
        return estimate;
    }

    /** Returns the timestamp of the last processed sample. */
    public static long getLastSample() {
        return lastSample;
    }

    /** Returns the last sample time minus the accumulated pause time. */
    public static long getActiveTime() {
        return lastSample - pausedDuration;
    }

    /** Samples the clock and updates the smoothed frame delta estimate. */
    public static void update() {
        // A throttle change only toggles the pause on that call. No delta is sampled on the same
        // tick.
        if (FramePacer.throttled && !paused) {
            pauseTimer();
        } else if (!FramePacer.throttled && paused) {
            resumeTimer();
        } else {
            long now = ElapsedClock.elapsedMillis();
            if (!paused) {
                // pausedDuration cancels out between the two terms, so rawDelta equals now minus
                // lastSample.
                long adjustedSample = now - pausedDuration;
                long adjustedLast = lastSample - pausedDuration;
                long rawDelta = adjustedSample - adjustedLast;
                // The cast comes before the shift, so deltas above 32767 ms wrap. A negative
                // result falls back to minDelay.
                int deltaFixed = (int) rawDelta << 16;
                if (deltaFixed < 0) {
                    deltaFixed = minDelay;
                }
                // 1.5 times the current estimate caps the new delta
                int threeQuarterMax = EvtaNex.fixedMul(estimate, 98304);
                if (threeQuarterMax < minDelay) {
                    threeQuarterMax = minDelay;
                }
                int clampedDelta = deltaFixed > threeQuarterMax ? threeQuarterMax : deltaFixed;
                int smoothingPad = estimate + clampedDelta + prevEstimate + olderEstimate;
                // Dividing by 262144 (4.0) averages the four values. For example, 34, 34, 34 and
                // 50 ms give 38 ms.
                int newEstimate = EvtaNex.fixedDiv(smoothingPad, 262144);
                olderEstimate = prevEstimate;
                prevEstimate = estimate;
                estimate = newEstimate;
                // The estimate is capped at eight times minDelay, which is 272 ms.
                if (estimate > minDelay << 3) {
                    estimate = minDelay << 3;
                }
            }
            // This runs even while paused. resumeTimer overwrites it, so the first delta after a
            // pause is measured from the resume.
            lastSample = now;
        }
    }
}
