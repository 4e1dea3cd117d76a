/*
 * Keeps three static samples and shows a HUD effect driven by the average of the positive ones.
 */
package app.meter;

import app.core.state.CurrencyLedger;
import app.graphics.Effects;

public final class Meter {
    private static int[] samples;
    private static int sampleCount = 3;

    public static void onTick() {
    }

    public static void maybeShowHud() {
        int avg = average();
        if (avg <= 3) {
            return;
        }
        // Averages from 4 to 219 draw the effect; 220 and up call clearScreen instead.
        if (avg < 220) {
            Effects.draw(467, 0, 0, false, 0, avg, 40 << 20);
        } else {
            CurrencyLedger.clearScreen(0);
        }
    }

    /**
     * Must run before setSample or average, which read samples. It leaves the last sample at 255,
     * so the average right after reset is 255.
     */
    public static void reset() {
        samples = new int[sampleCount];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = 0;
        }
        samples[sampleCount - 1] = 255;
    }

    public static void setSample(int idx, int val) {
        // Out-of-range indices land on the nearest end, 0 or 2.
        idx = Math.max(0, Math.min(sampleCount - 1, idx));
        samples[idx] = val;
    }

    public static boolean isActive() {
        return average() > 0;
    }

    /**
     * Only positive samples count: {100, 0, 255} averages to 355 / 2 = 177, and none positive
     * gives 0.
     */
    private static int average() {
        int sum = 0;
        int count = 0;
        for (int i = 0; i < samples.length; i++) {
            if (samples[i] > 0) {
                sum += samples[i];
                count++;
            }
        }
        int avg = count > 0 ? sum / count : sum;
        return Math.max(0, Math.min(255, avg));
    }
}
