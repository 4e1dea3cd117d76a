/*
 * Runs one frame: it steps audio, input and game state, then sleeps so frames start at least 34 ms
 * apart. It records the frame time only after sleeping, flushes the screen and finally lets
 * FrameTimer fold the frame into its smoothed delay.
 */
package app.frame;

import android.os.SystemClock;
import app.audio.AudioEngine;
import app.display.GameState;
import app.input.TextureData;
import app.input.KeyInput;
import app.render.ScreenRenderer;
import app.util.NoopTask;

public final class FrameLimiter
{
	// Set while the game is paused
	public static boolean paused = false;

	private static long lastFrameTime;

	public static void tick()
	{
		NoopTask.noop();
		AudioEngine.updateFrame();
		
		Backlight.reset();
		TextureData.reset();
		KeyInput.updateKeyState();
		GameState.update();

		long minFrameTime = 34;
		long now = FrameTimer.now();
		// A negative gap, from the clock going backwards, skips the sleep. For example, 20 ms
		// after the last frame it sleeps 14 ms.
		if (now - lastFrameTime >= 0 && now - lastFrameTime < minFrameTime)
		{
			sleepFor(minFrameTime - (now - lastFrameTime));
		}

		lastFrameTime = FrameTimer.now();

		ScreenRenderer.flush();

		FrameTimer.update();
		return;
	}

	public static void sleepFor(long ms)
	{
		long now = FrameTimer.now();
		long end = now + ms;

		// Stops once 1 ms or less remains, so the wait can end up to 1 ms short.
		while (now + 1 < end)
		{
			SystemClock.sleep(1);
			now = FrameTimer.now();
		}

	}
}
