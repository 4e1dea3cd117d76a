/*
 * Scrolls the map from held direction keys at a speed tied to elapsed active time, not to the
 * frame count. lastTime keeps the previous call's time and is updated even while paused.
 */
package a.a.a.d.j.game.camera;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.input.KeyInput;
import app.ui.screen.ScreenManager;

public final class Camera {

	private static long lastTime;

	public Camera() {
	}

	public static void updateCamera() {
		int time = (int) (FrameTimer.getActiveTime() - lastTime);
		// The gap is capped at 1000 ms, so one step scrolls at most 400 pixels. For example, 50 ms
		// scrolls 20.
		time = Math.min(time, 1000);

		if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
			int dt = (int) (time * 0.4f);
			if (KeyInput.isKeyHeld(32)) {
				MapScroller.scrollUp(dt);
			}
			if (KeyInput.isKeyHeld(64)) {
				MapScroller.scrollDown(dt);
			}
			if (KeyInput.isKeyHeld(8)) {
				MapScroller.scrollLeft(dt);
			}
			if (KeyInput.isKeyHeld(16)) {
				MapScroller.scrollRight(dt);
			}
		}
		lastTime = FrameTimer.getActiveTime();
	}

}
