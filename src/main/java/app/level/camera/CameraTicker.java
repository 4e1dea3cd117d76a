/*
 * Scrolls the camera from held direction keys at a rate tied to the active time elapsed since the
 * previous call. The elapsed time is capped at 1000 and scaled by 0.6; for 50 it gives 30. The
 * first call sees a large gap and hits the cap, giving 600. Scrolling is skipped while the action
 * queue is paused or a screen is shown. The tick time is still recorded then, so no jump builds
 * up.
 */
package app.level.camera;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.input.KeyInput;
import app.ui.screen.ScreenManager;

public final class CameraTicker {
   private static long lastTickTime;

   public static void tickEffects() {
      int elapsed = (int)(FrameTimer.getActiveTime() - lastTickTime);
      elapsed = Math.min(elapsed, 1000);
      if(!ActionQueue.isPaused() && ScreenManager.isEmpty()) {
         // scroll the camera while direction keys are held
         elapsed = (int)(0.6F * elapsed);
         if(KeyInput.isKeyHeld(32)) {
            CameraControl.scrollUp(elapsed);
         }

         if(KeyInput.isKeyHeld(64)) {
            CameraControl.scrollDown(elapsed);
         }

         if(KeyInput.isKeyHeld(8)) {
            CameraControl.scrollLeft(elapsed);
         }

         if(KeyInput.isKeyHeld(16)) {
            CameraControl.scrollRight(elapsed);
         }
      }

      lastTickTime = FrameTimer.getActiveTime();
   }
}
