/*
 * Measures the time between tick calls, clamps each gap to 12–66, and every 30 ticks publishes
 * their average as frameRate, which other classes subtract or scale per frame. Call reset before
 * the first tick.
 */
package app.animation2;

public final class FrameTimer {
    private static long lastTime;
    private static int accumulated;
    private static int sampleCount;
    public static int frameRate = 34;
    public static int budgetA = 35000;
    public static int budgetB = 424288;

    public static void reset() {
        // Backdated so that a tick made right after reset sees a gap of 24.
        lastTime = app.zenrivel.Clock.now() - 24L;
        accumulated = 0;
        sampleCount = 0;
        frameRate = 34;
        budgetA = 35000;
        budgetB = 424288;
    }

    public static void tick() {
        long now = app.zenrivel.Clock.now();
        int dt = (int) (now - lastTime);
        if (dt < 12) {
            dt = 12;
        } else if (dt > 66) {
            dt = 66;
        }
        lastTime = now;
        accumulated += dt;
        sampleCount++;
        if (sampleCount >= 30) {
            // Example: 30 clamped gaps summing to 1020 give a frameRate of 34.
            int avg = accumulated / sampleCount;
            if (avg < 12) {
                frameRate = 12;
            } else if (avg > 66) {
                frameRate = 66;
            } else {
                frameRate = avg;
            }
            accumulated = 0;
            sampleCount = 0;
        }
    }
}
