/*
 * Turns held direction keys into camera scrolling, scaled by the active time since the previous
 * call.
 */
package app.game.stage.camera;

import app.economy.CommandQueue;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;

public final class KeyScroller {
    private static long lastTime = 0;

    public static void scrollByElapsed() {
        // Capped at 1000, which gives at most 600 per call. An elapsed time of 16 gives 9, because
        // 9.6 is truncated.
        int activeTime = (int) (FrameTimer.getActiveTime() - lastTime);
        if (activeTime > 1000) {
            activeTime = 1000;
        }
        if (!CommandQueue.isSuspended() && SceneManager.isEmpty()) {
            int distance = (int) (0.6f * activeTime);
            if (KeyInput.isHeld(32)) {
                CameraControl.scrollUp(distance);
            }
            if (KeyInput.isHeld(64)) {
                CameraControl.scrollDown(distance);
            }
            if (KeyInput.isHeld(8)) {
                CameraControl.scrollLeft(distance);
            }
            if (KeyInput.isHeld(16)) {
                CameraControl.scrollRight(distance);
            }
        }
        // Updated even while scrolling is suspended, so time spent suspended never turns into one
        // large scroll afterwards.
        lastTime = FrameTimer.getActiveTime();
    }
}
