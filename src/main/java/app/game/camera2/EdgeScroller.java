/*
 * Moves the camera each frame while direction keys are held. The step is scaled by the time since
 * the previous call, at 0.6 units per millisecond.
 */
package app.game.camera2;

import app.core.state.ActionQueue;
import app.input3.KeyState;
import app.screen.ScreenManager;
import app.timing.FrameTimer;

public final class EdgeScroller {

    private static long lastTime = 0L;

    public static void updateScroll() {
        int dt = (int) (FrameTimer.getElapsed() - lastTime);
        // The cap limits a long stall, or the first call when lastTime is 0, to a 600-unit step.
        if (dt > 1000) {
            dt = 1000;
        }

        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            // dt 16 gives 9.6, which is truncated to 9.
            int speed = (int) (dt * 0.6f);

            // key bit masks: 32 up, 64 down, 8 left, 16 right
            if (KeyState.isHeld(32)) {
                CameraController.scrollUp(speed);
            }
            if (KeyState.isHeld(64)) {
                CameraController.scrollDown(speed);
            }
            if (KeyState.isHeld(8)) {
                CameraController.scrollLeft(speed);
            }
            if (KeyState.isHeld(16)) {
                CameraController.scrollRight(speed);
            }
        }

        // Updated even while paused, so resuming does not apply the paused time.
        lastTime = FrameTimer.getElapsed();
    }
}
