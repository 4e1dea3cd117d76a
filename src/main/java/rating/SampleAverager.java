/*
 * Averages three slots, counting only the positive ones, and clamps the result to 0..255. reset
 * must run before the other methods because it creates the array.
 */
package rating;

import app.core.game.engine.font.TextureData;
import app.economy.CurrencyTracker;

public final class SampleAverager {
	private static int[] samples;
	private static int sampleCount = 3;

	private static int averageSample() {
		int count = 0;
		int sum = 0;
		for (int i = 0; i < samples.length; i++)
			if (samples[i] > 0) {
				sum += samples[i];
				count++;
			}

		// For example, {0, 100, 255} averages to 355 / 2 = 177; with no positive slot, sum stays
		// 0.
		return Math.max(0, Math.min(255, count > 0 ? sum / count : sum));
	}

	public static void reset() {
		samples = new int[sampleCount];
		for (int i = 0; i < samples.length; i++)
			samples[i] = 0;

		// Seeding the last slot with 255 makes hasInput true right after reset.
		samples[sampleCount - 1] = 255;
	}

	public static void setSample(int index, int value) {
		// Out-of-range indexes are pinned: 7 writes slot 2 and -1 writes slot 0.
		int clamped = Math.max(0, Math.min(sampleCount - 1, index));
		samples[clamped] = value;
	}

	public static boolean hasInput() {
		return averageSample() > 0;
	}

	public static void tick() {}

	public static void showFeedback() {
		int average = averageSample();
		// Averages 4..219 draw the bar; 220 and above call applyViewport(0) instead; 3 and below
		// do nothing.
		if (average > 3)
			if (average < 220)
				TextureData.drawBar(467, 0, 0, false, 0, average, 41943040);
			else
				CurrencyTracker.applyViewport(0);
	}
}
