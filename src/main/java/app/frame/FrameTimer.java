/*
 * Tracks frame delay in 16.16 fixed-point milliseconds, leaving out paused time. update follows
 * FrameLimiter.paused: a newly set flag records when the pause began, and a newly cleared flag
 * adds the pause length to pausedTotal. Otherwise each call folds the frame's delta into a moving
 * average of four delays.
 */
package app.frame;

import app.util.EvtaNex;

public final class FrameTimer
{
	// Set while frame timing is paused
	public static boolean paused = false;
	
	// Frame timing
	private static long pauseStart = 0;
	private static long lastTime = 0;
	private static long pausedTotal = 0;
	
	public static long getLastTime()
	{
		return lastTime;
	}
	
	public static long getActiveTime()
	{
		return lastTime - pausedTotal;
	}
	
	/**
	 * 34 << 16 is 34 ms in 16.16. It is the floor for the delta cap and the fallback when a delta
	 * comes out negative.
	 */
	private static int maxDelay = Math.max(34, 16) << 16;
	private static int previousDelay = maxDelay;
	private static int olderDelay = maxDelay;
	private static int currentDelay = maxDelay;
	
	public static int getCurrentDelay()
	{
		return currentDelay;
	}
	
	public static long now()
	{
		return Clock.elapsedMillis();
	}
	
	public static void pause()
	{
		pauseStart = Clock.elapsedMillis();
		paused = true;
	}
	
	private static long markTime = -1;
	private static long startTime;
	private static long accumulated;

	public static void reset(long t)
	{
		startTime = Clock.elapsedMillis();
		markTime = -1;
		accumulated = 0; // accumulator
	}
	
	public static void update()
	{
		if (FrameLimiter.paused && !paused)
		{
			pause();
		}
		else if (!FrameLimiter.paused && paused)
		{
			resume();
		}
		else
		{
			final long currentTime = Clock.elapsedMillis();
			if (!paused)
			{
				long activeTime = lastTime - pausedTotal;
				// This reduces to currentTime - lastTime, shifted into 16.16.
				int deltaTime = (int) (currentTime - pausedTotal - activeTime) << 16;
				if (deltaTime < 0) deltaTime = maxDelay;

				// 98304 is 1.5 in 16.16, so a delta is capped at 1.5 × currentDelay but never
				// below 34 ms. divFixed by 262144 (4.0) then divides the four-term sum by four.
				int limit = EvtaNex.mulFixed(currentDelay, 98304);
				if (limit < maxDelay) limit = maxDelay;

				// Average of the clamped new delta and the last three delays
				int smoothed = EvtaNex.divFixed((deltaTime > limit ? limit : deltaTime)
						+ currentDelay
						+ previousDelay
						+ olderDelay,
						262144);

				olderDelay = previousDelay;
				previousDelay = currentDelay;
				currentDelay = smoothed;

				// Caps the smoothed delay at 8 × 34 = 272 ms.
				if (currentDelay > maxDelay << 3) currentDelay = maxDelay << 3;
			}
			lastTime = currentTime;
		}
		return;
	}

	public static void resume()
	{
		lastTime = Clock.elapsedMillis();
		pausedTotal = pausedTotal + (lastTime - pauseStart);
		paused = false;
	}
}
