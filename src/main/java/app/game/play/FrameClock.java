package app.game.play;

import app.frame.FrameTimer;

/**
 * Smoothed frame time that the fade, sparks and pools step by.
 */
public final class FrameClock {
	private static long lastTime;
	private static int frameSum;
	private static int frameCount;
	public static int tickMs;
	public static int baseSpeed;
	public static int baseAccel;
	public static void reset() {
		// Starting 24 ms in the past makes the first sample at least 24 ms rather than near zero.
		FrameClock.lastTime = FrameTimer.now() - 24L;
		FrameClock.frameCount = 0;
		FrameClock.frameSum = 0;
		FrameClock.tickMs = 34;
		FrameClock.baseSpeed = 35000;
		FrameClock.baseAccel = 424288;
	}
	public static void sample() {
		final int minTick = 12;
		final long now = FrameTimer.now();
		int elapsed = ((int) (now - FrameClock.lastTime));
		// Each frame counts as 12 to 66 ms, so a stall adds at most 66.
		if (elapsed < minTick) {
			elapsed = minTick;
		} else if (elapsed > 66) {
			elapsed = 66;
		}
		FrameClock.lastTime = now;
		FrameClock.frameSum = elapsed + FrameClock.frameSum;
		final int count = FrameClock.frameCount + 1;
		FrameClock.frameCount = count;
		// every 30 frames the tick becomes the clamped average frame time
		if (count >= 30) {
			final int average = FrameClock.frameSum / FrameClock.frameCount;
			FrameClock.tickMs = average >= minTick ? (average <= 66 ? average : 66) : minTick;
			FrameClock.frameSum = 0;
			FrameClock.frameCount = 0;
		}
	}
	static {
		FrameClock.tickMs = 34;
		FrameClock.baseSpeed = 35000;
		FrameClock.baseAccel = 424288;
	}
}
