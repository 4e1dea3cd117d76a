/*
 * Keeps a running frame-time estimate in static fields: reset() starts a new measurement, and each
 * sample() call adds the time since the previous call, clamped to 12..66 ms, to a 30-frame batch.
 */
package app.game.play;

public final class FrameTimer {
	private static long lastTime;
	private static int frameSum;
	private static int frameCount;
	public static int tickMs;
	public static int baseSpeed;
	public static int baseAccel;
	public static void reset() {
		// lastTime is set 24 ms back, so a sample() soon after reset sees about 24 ms elapsed
		// rather than a near-zero gap.
		FrameTimer.lastTime = app.frame.FrameTimer.now() - 24L;
		FrameTimer.frameCount = 0;
		FrameTimer.frameSum = 0;
		FrameTimer.tickMs = 34;
		FrameTimer.baseSpeed = 35000;
		FrameTimer.baseAccel = 424288;
	}
	public static void sample() {
		final int minTick = 12;
		final long now = app.frame.FrameTimer.now();
		// The gap is clamped to 12..66 ms, so a long pause counts as 66. For example, 30 samples
		// summing to 900 ms give tickMs 30.
		int elapsed = ((int) (now - FrameTimer.lastTime));
		if (elapsed < minTick) {
			elapsed = minTick;
		} else if (elapsed > 66) {
			elapsed = 66;
		}
		FrameTimer.lastTime = now;
		FrameTimer.frameSum = elapsed + FrameTimer.frameSum;
		final int count = FrameTimer.frameCount + 1;
		FrameTimer.frameCount = count;
		// every 30 frames the tick becomes the clamped average frame time
		if (count >= 30) {
			final int average = FrameTimer.frameSum / FrameTimer.frameCount;
			FrameTimer.tickMs = average >= minTick ? (average <= 66 ? average : 66) : minTick;
			FrameTimer.frameSum = 0;
			FrameTimer.frameCount = 0;
		}
	}
	static {
		FrameTimer.tickMs = 34;
		FrameTimer.baseSpeed = 35000;
		FrameTimer.baseAccel = 424288;
	}
}
