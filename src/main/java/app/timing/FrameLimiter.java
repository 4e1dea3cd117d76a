/*
 * Runs per-frame housekeeping for audio, input and the controller. It then keeps frames at least
 * 34 ms apart before flushing text and advancing FrameTimer.
 */
package app.timing;

import android.os.SystemClock;

import app.audio2.AudioManager;
import app.evtanex.EmptyTask;
import app.game.core.GameController;
import app.graphics.TextRenderer;
import app.input3.KeyState;
import app.input3.ScratchBuffers;

public final class FrameLimiter
{
	private static long lastFrameTime;
	public static boolean paused;

	public static void runFrame()
	{
		EmptyTask.noop();
		AudioManager.update();
		ScreenWakeLock.reset();
		ScratchBuffers.init();
		KeyState.advanceFrame();
		GameController.release();

		// keep at least 34 ms between frames
		long currentTime = FrameTimer.now();
		long elapsed = currentTime - lastFrameTime;
		// A negative gap, such as after the clock is rebased, skips the wait; a 20 ms gap sleeps
		// 14 ms.
		if (elapsed >= 0 && elapsed < 34)
			sleepFor(34 - elapsed);

		lastFrameTime = FrameTimer.now();
		TextRenderer.flush();
		FrameTimer.update();
	}

	public static void sleepFor(long duration)
	{
		long currentTime = FrameTimer.now();
		// Sleeps in 1 ms steps and stops once at most 1 ms remains.
		for (long endTime = currentTime + duration; currentTime + 1 < endTime; currentTime = FrameTimer.now())
			SystemClock.sleep(1);
	}
}
