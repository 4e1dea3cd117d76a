/*
 * Pans the camera from held keys once per frame, moving CameraController scroll targets by a
 * distance proportional to the active time elapsed since the last call.
 */
package app.scene.camera;

import app.economy.CommandQueue;
import app.zenrivel.FrameTimer;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;

public final class CameraPanner {
    private static long lastTime = 0;

    public static void update() {
        // Elapsed time is capped at 1000, so a step never exceeds 600, and 16 ms gives 9.
        int dt = Math.min((int)(FrameTimer.getActiveTime() - lastTime), 1000);
        
        // This SceneManager comes from app.ui, not the one the camera publishes its origin to.
        if (!CommandQueue.isSuspended() && SceneManager.isEmpty()) {
            int scrollStep = (int)((float)dt * 0.6f);
            
            if (KeyInput.isHeld(32)) {
                CameraController.scrollUp(scrollStep);
            }
            if (KeyInput.isHeld(64)) {
                CameraController.scrollDown(scrollStep);
            }
            if (KeyInput.isHeld(8)) {
                CameraController.scrollLeft(scrollStep);
            }
            if (KeyInput.isHeld(16)) {
                CameraController.scrollRight(scrollStep);
            }
        }
        
        // Updated even while panning is blocked, so paused time is not added to the next step.
        lastTime = FrameTimer.getActiveTime();
    }
}
