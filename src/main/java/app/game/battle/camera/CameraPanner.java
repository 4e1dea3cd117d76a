package app.game.battle.camera;

import app.core.state.ActionQueue;
import app.input3.KeyState;
import app.screen.ScreenManager;
import app.timing.FrameTimer;

/**
 * Pans the battle camera from held keys.
 */
public final class CameraPanner {

    // timestamp of the previous camera pan update
    private static long lastTime = 0L;

    // uses the held directional keys to pan the camera, with the elapsed time capped at 1000
    public static void panCamera() {
        int delta = (int)(FrameTimer.getElapsed() - lastTime);
        // The first call measures from zero, and a stall can be long. The cap limits one step to
        // 600 pixels (1000 * 0.6).
        if(delta > 1000) {
            delta = 1000;
        }

        if(!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
            // For example, 16 ms gives 9 (9.6 truncated).
            int speed = (int)((float)delta * 0.6F);
            if (KeyState.isHeld(32)) {
                CameraController.panUp(speed);
            }

            if (KeyState.isHeld(64)) {
                CameraController.panDown(speed);
            }

            if (KeyState.isHeld(8)) {
                CameraController.panLeft(speed);
            }

            if (KeyState.isHeld(16)) {
                CameraController.panRight(speed);
            }
        }

        // Updated even while paused, so paused time is not added to the next pan.
        lastTime = FrameTimer.getElapsed();
    }
}
