package app.view.scroll;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.input.KeyInput;
import app.ui.screen.ScreenManager;

/**
 * Polls held keys each tick and moves the camera.
 */
public final class ScrollTimer {
  /** Timestamp of the previous frame for time delta. */
  private static long lastTime = 0;

  /** Called each frame to apply keyboard-held scrolls. */
  public static void update() {
    // The delta is taken and lastTime is reset even while paused, so a pause does not become one
    // large jump afterwards.
    int ts = (int) (FrameTimer.getActiveTime() - lastTime);
    // The scroll runs unless paused or a screen is open.
    if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
      // Caps the step at 600. A frame of 16 gives 9 (9.6 truncated), and 1000 or more gives 600.
      ts = Math.min(ts, 1000);
      int amount = (int) (ts * 0.6f);
      // Opposite keys held together both apply.
      if (KeyInput.isKeyHeld(32)) {
        CameraScroller.scrollUp(amount);
      }
      if (KeyInput.isKeyHeld(64)) {
        CameraScroller.scrollDown(amount);
      }
      if (KeyInput.isKeyHeld(8)) {
        CameraScroller.scrollLeft(amount);
      }
      if (KeyInput.isKeyHeld(16)) {
        CameraScroller.scrollRight(amount);
      }
    }
    lastTime = FrameTimer.getActiveTime();
  }
}
