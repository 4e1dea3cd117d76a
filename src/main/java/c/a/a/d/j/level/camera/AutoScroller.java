/*
 * Turns held direction keys into camera scrolling, scaled by the active time that has passed since
 * the previous call, so the scroll speed does not depend on the frame rate.
 */
package c.a.a.d.j.level.camera;

import app.zenrivel.FrameTimer;
import app.ui.SceneManager;
import c.a.a.a.d.KeyInput;
import app.economy.CommandQueue;

public final class AutoScroller {
    private static long lastUpdate = 0L;

    public static void autoScroll() {
        // The gap is capped at 1000 ms so a long stall cannot throw the view far. For example, 50
        // ms since the last call becomes 0.4 × 50 = 20 units per held key.
        int delta = Math.min((int) (FrameTimer.getActiveTime() - lastUpdate), 1000);
        if (!CommandQueue.isSuspended()) {
            if (SceneManager.isEmpty()) {
                delta = (int) (0.4F * delta);
                // key bits: 32 up, 64 down, 8 left, 16 right
                if (KeyInput.isHeld(32)) {
                    MapCamera.scrollUp(delta);
                }
                if (KeyInput.isHeld(64)) {
                    MapCamera.scrollDown(delta);
                }
                if (KeyInput.isHeld(8)) {
                    MapCamera.scrollLeft(delta);
                }
                if (KeyInput.isHeld(16)) {
                    MapCamera.scrollRight(delta);
                }
            }
        }
        // The timestamp is refreshed even when scrolling was skipped, so time spent suspended or
        // behind another scene is never applied later as one large jump.
        lastUpdate = FrameTimer.getActiveTime();
    }
}
