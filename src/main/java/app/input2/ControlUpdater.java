/*
 * Scrolls the cursor from held keys each frame, scaling the move by the time elapsed since the
 * last call; each of four keys drives one direction with the same delta.
 */
package app.input2;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.input.KeyInput;

public final class ControlUpdater {
	private static long lastUpdate = 0;
	public static void update() {
		int frameTime = (int)(FrameTimer.getActiveTime() - lastUpdate);
		// Cap at one second, so a long gap, or the first call with lastUpdate 0, moves at most 600
		// units. A 16 ms frame gives (int)9.6 = 9.
		frameTime = Math.min(frameTime, 1000);
		if (ActionQueue.isPaused() == false) {
			int delta = (int) (frameTime * 0.6f);
			if (KeyInput.isKeyHeld(32)) {
				CursorController.scrollUp(delta);
			}
			if (KeyInput.isKeyHeld(64)) {
				CursorController.scrollDown(delta);
			}
			if (KeyInput.isKeyHeld(8)) {
				CursorController.scrollLeft(delta);
			}
			if (KeyInput.isKeyHeld(16)) {
				CursorController.scrollRight(delta);
			}
		}

		lastUpdate = FrameTimer.getActiveTime();
	}
}
