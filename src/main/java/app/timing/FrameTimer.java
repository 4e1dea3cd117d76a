/*
 * Tracks time outside pauses and keeps a smoothed per-frame step in 16.16 milliseconds. update
 * follows FrameLimiter.paused and calls pause or resume on each change; otherwise it clamps the
 * gap since lastTime and averages it into currentStep.
 */
package app.timing;

import app.evtanex.EvtaNex;

public final class FrameTimer
{
	public static boolean paused = false;
	private static long baseTime;
	private static long accumulated;
	private static long lastSample = -1;
	private static long lastTime;
	private static long pausedAt;
	private static long pausedTotal;
	/**
	 * 34 ms in 16.16, that is 2228224.
	 */
	private static int targetStep = (Math.max(34, 16) << 16);
	private static int prevStep = targetStep;
	private static int prevPrevStep = targetStep;
	private static int currentStep = targetStep;

	public static long getElapsed()
	{
		return lastTime - pausedTotal;
	}

	public static void update()
	{
		if (FrameLimiter.paused && !paused)
			pause();
		else if (!FrameLimiter.paused && paused)
			resume();
		else
		{
			long time = ElapsedClock.elapsed();
			long timeMinusPaused = time - pausedTotal;

			if (!paused)
			{
				int step = (int)(timeMinusPaused - (lastTime - pausedTotal)) << 16;

				if (step < 0)
					step = targetStep;

				// 98304 is 1.5 in 16.16 fixed point
				int maxStep = EvtaNex.mul(currentStep, 98304);

				// The cap is 1.5 times the last step, but never below 34 ms; with all steps at 34
				// ms, a 100 ms frame is cut to 51 and averages to (51+34+34+34)/4 = 38.25 ms.
				if (maxStep < targetStep)
					maxStep = targetStep;

				if (step > maxStep)
					step = maxStep;

				// average of the new step and the three previous ones
				step = step + currentStep + prevStep + prevPrevStep;
				prevPrevStep = prevStep;
				prevStep = currentStep;
				currentStep = EvtaNex.div(step, 4 * (1 << 16));

				// Limits the step to 8 times the target, 272 ms.
				if (currentStep > (targetStep << 3))
					currentStep = (targetStep << 3);
			}

			lastTime = time;
		}
	}

	public static void reset(long param)
	{
		long time = ElapsedClock.elapsed();
		baseTime = time;
		lastSample = -1;
		accumulated = 0;
	}

	public static long getLastTime()
	{
		return lastTime;
	}

	public static void pause()
	{
		pausedAt = ElapsedClock.elapsed();
		paused = true;
	}

	public static long now()
	{
		return ElapsedClock.elapsed();
	}

	public static void resume()
	{
		lastTime = ElapsedClock.elapsed();
		// lastTime moves to now, so the paused span is left out of the next step.
		pausedTotal += (lastTime - pausedAt);
		paused = false;
	}

	public static int getStep()
	{
		return currentStep;
	}
}
