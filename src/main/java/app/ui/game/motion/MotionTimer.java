/*
 * Turns held scroll keys into viewport scrolling, scaled by the real time since the last call.
 */
package app.ui.game.motion;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.input.KeyInput;
import app.ui.screen.ScreenManager;

// Handles time-based viewport scrolling logic for the game screen
public final class MotionTimer {
    private static long lastTime = 0;

    public static void update() {
        int delta = (int) (FrameTimer.getActiveTime() - lastTime);

        // A gap longer than a second, such as the first call or a stall, is capped so the view
        // cannot jump far.
        if (delta > 1000) {
            delta = 1000;
        }

        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            // Scroll speed multiplier (60% of ms delta)
            int delta_multiplied = (int) (delta * 0.6f);

            // Check scroll keys
            if (KeyInput.isKeyHeld(32)) { // Up
                ViewportController.scrollUp(delta_multiplied);
            }

            if (KeyInput.isKeyHeld(64)) { // Down
                ViewportController.scrollDown(delta_multiplied);
            }

            if (KeyInput.isKeyHeld(8)) { // Left
                ViewportController.scrollLeft(delta_multiplied);
            }

            if (KeyInput.isKeyHeld(16)) { // Right
                ViewportController.scrollRight(delta_multiplied);
            }
        }

        // Updated even while paused, so time spent paused is not added to the next scroll.
        lastTime = FrameTimer.getActiveTime();
    }
}
