/*
 * Turns held direction keys into scroll steps each frame. Each step is scaled by the time since
 * the previous call. No scrolling happens while actions are paused or any screen is open.
 */
package app.game.view.map.scroll;

import app.core.state.ActionQueue;
import app.input3.KeyState;
import app.screen.ScreenManager;
import app.timing.FrameTimer;

public final class ScrollUpdater {
    private static long lastTime = 0L;

    public static void update() {
        int deltaTime = (int) (FrameTimer.getElapsed() - lastTime);

        // The step is capped at 1000 ms of time: 40 ms gives a 24-pixel step, and the cap limits a
        // step to 600.
        deltaTime = Math.min(deltaTime, 1000);

        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            int scrollSpeed = (int) (deltaTime * 0.6f);
            if (KeyState.isHeld(32)) {
                ScrollController.scrollUp(scrollSpeed);
            }
            if (KeyState.isHeld(64)) {
                ScrollController.scrollDown(scrollSpeed);
            }
            if (KeyState.isHeld(8)) {
                ScrollController.scrollLeft(scrollSpeed);
            }
            if (KeyState.isHeld(16)) {
                ScrollController.scrollRight(scrollSpeed);
            }
        }

        // This is updated even while paused, so resuming does not cause one large jump.
        lastTime = FrameTimer.getElapsed();
    }
}
