package app.zenrivel;

/** Provides elapsed time relative to the moment this class was loaded. */
public final class ElapsedClock {
    /** Wall-clock timestamp captured at class load time (epoch millis). */
    public static long startMillis = System.currentTimeMillis();

    /** Returns milliseconds elapsed since this class was loaded. */
    public static long elapsedMillis() {
        // The value follows the wall clock, so a change to the system time shifts every value
        // returned.
        return System.currentTimeMillis() - startMillis;
    }
}
