package game.scene.camera;

import app.core.state.ActionQueue;
import app.input3.KeyState;
import app.screen.ScreenManager;
import app.timing.FrameTimer;

/** Arrow-key camera pan, scaled by the elapsed time. */
public final class CameraDrift {

    private static long lastTime = 0L;

    /** Pans the camera from held arrow keys; no-op while paused or while
     *  another screen is shown. */
    public static void updateCamera() {
        // Frames longer than one second count as 1000 ms, so a single step is at most 400 px.
        int dt = Math.min((int) (FrameTimer.getElapsed() - lastTime), 1000);
        if (!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            // 0.4 px per ms; a 16 ms frame gives 6 px.
            int step = (int) (dt * 0.4F);
            if (KeyState.isHeld(32)) {
                CameraPan.scrollUp(step);
            }
            if (KeyState.isHeld(64)) {
                CameraPan.scrollDown(step);
            }
            if (KeyState.isHeld(8)) {
                CameraPan.scrollLeft(step);
            }
            if (KeyState.isHeld(16)) {
                CameraPan.scrollRight(step);
            }
        }
        // Updated even while paused, so resuming does not apply the whole pause as one jump.
        lastTime = FrameTimer.getElapsed();
    }
}
