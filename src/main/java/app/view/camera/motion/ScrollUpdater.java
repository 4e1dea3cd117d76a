/*
 * Applies held-key scrolling once per call, scaled by the active time since the previous call.
 * Elapsed time is capped at 1000, so one call scrolls at most 600.
 */
package app.view.camera.motion;

import app.economy.CommandQueue;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;

public final class ScrollUpdater {
	private static long lastTime = 0;
	public static void update() {
		int aElapsed = (int) (FrameTimer.getActiveTime() - lastTime);
		if (aElapsed > 1000) {
			aElapsed = 1000;
		}
		if (!CommandQueue.isSuspended() && SceneManager.isEmpty()) {
			// For example, 16 ms elapsed gives 9.6, which truncates to 9.
			int aOffset = (int) ((float) aElapsed * 0.6F);
			if (KeyInput.isHeld(32)) {
				CameraPosition.scrollUp(aOffset);
			}
			if (KeyInput.isHeld(64)) {
				CameraPosition.scrollDown(aOffset);
			}
			if (KeyInput.isHeld(8)) {
				CameraPosition.scrollLeft(aOffset);
			}
			if (KeyInput.isHeld(16)) {
				CameraPosition.scrollRight(aOffset);
			}
		}
		// This updates even while suspended, so paused time is never applied as a burst of
		// scrolling.
		lastTime = FrameTimer.getActiveTime();
	}
}
