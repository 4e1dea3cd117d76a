/*
 * Static controller for a playfield sprite and an overlay sprite that follow an eased camera x
 * value and a stepped height table. initialize builds every object and must run before tick. Each
 * tick advances the clock, camera, volume and stepper, then runs a phase machine: 0 is idle, 1
 * waits for the playfield to reach frame 0, and 2 blinks visibility. Finally it places, rotates,
 * scales and shows or hides both sprites. startGame enters phase 1, and scrollUp and scrollDown
 * move the camera target within 240..1040.
 */
package game.actor.pool;

import b.a.a.d.p.geometry.Rect2;
import app.evtanex.EvtaNex;
import app.game.state3.GameState;
import app.interp.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.synth.table.TableStepper;

public final class StageManager {
   private static int horizon;
   private static long elapsed;
   private static AnimatedSprite playfield;
   private static Interpolator cameraPos;
   private static TableStepper timer;
   private static app.interpolation.Interpolator volume;
   private static boolean autoPlay;
   private static AnimationFrame[] frames;
   private static long deadline;
   private static AnimatedSprite overlay;
   private static boolean flashing;
   private static int restHeight;
   private static long nextToggle;
   private static int phase;
   private static int level = 0;

   public static int getCameraPos() {
      return cameraPos.getValue();
   }

   public static Rect2 getRenderState() {
      return playfield.bounds;
   }

   public static void initialize() {
      horizon = 624;
      restHeight = 192;
      frames = new AnimationFrame[2];
      frames[0] = new AnimationFrame(2672, 4, 12, true);
      frames[1] = new AnimationFrame(2833, 10, 12, false);
      // The camera starts at screen center x 640.
      cameraPos = new Interpolator(640, 32, 1);
      playfield = new AnimatedSprite(frames, true);
      overlay = new AnimatedSprite(new AnimationFrame(2668, 4, 12, true), true);
      playfield.setSize(76, 74);
      timer = new TableStepper(30);
      volume = new app.interpolation.Interpolator(65536, 10, 3);
      phase = 0;
      elapsed = 0L;
      deadline = 0L;
      nextToggle = 0L;
      autoPlay = true;
   }

   public static void tick(int dt) {
      elapsed += (long)dt;
      cameraPos.step();
      volume.tick(dt);
      timer.advance((long)dt);
      // The playfield animation steps only when GameState is nonzero.
      if(GameState.getState() != 0) {
         playfield.update(dt);
      }

      switch(phase) {
      case 0:
         flashing = true;
         break;
      case 1:
         // wait until the playfield animation is back on its first frame
         int frame = playfield.pendingIndex != -1?playfield.pendingIndex:playfield.currentIndex;
         if(frame == 0) {
            // With autoPlay, phase 2 blinks for 1000 with a toggle every 100; without it, the
            // machine returns straight to idle.
            if(autoPlay) {
               deadline = elapsed + 1000L;
               nextToggle = elapsed + 100L;
               phase = 2;
            } else {
               phase = 0;
            }
         }
         break;
      case 2:
         if(elapsed > deadline) {
            phase = 0;
         } else if(elapsed > nextToggle) {
            flashing = !flashing;
            nextToggle = elapsed + 100L;
         }
      }

      // When isExhausted is false, meaning the stepper index has reached tableSize, a volume
      // target below 65536 is raised back to 65536.
      if(!isExhausted() && volume.target < 65536) {
         volume.setTarget(65536);
      }

      // Turns the camera offset into an angle in 0..359. Camera 1040 gives -4000/640 = -6, which
      // wraps to 354. Camera 240 gives 6.
      int camera = (640 - cameraPos.getValue()) * 10 / 640;
      if(camera < 0) {
         camera = 360 - -camera % 360;
      } else {
         camera %= 360;
      }

      // The playfield rises by the stepper value, while the overlay stays at the horizon.
      playfield.setPosition(cameraPos.getValue(), horizon - timer.value);
      playfield.angle = camera;
      overlay.angle = camera;
      overlay.update(dt);
      overlay.setPosition(cameraPos.getValue(), horizon);
      // The level is taken in tenths of 65536 (level 5 gives 32768), combined with the volume
      // through EvtaNex.mul, then capped at 65536.
      int scaled = EvtaNex.mul(level * 65536 / 10, volume.value);
      overlay.scale = Math.min(65536, scaled);
      // Phase 0 sets flashing each tick, so both sprites stay visible when idle.
      playfield.visible = flashing;
      overlay.visible = flashing;
   }

   public static void startGame(boolean autoPlayOn) {
      phase = 1;
      // Requests playfield index 1, and phase 1 then waits until the animation is back at index 0.
      playfield.setNextIndex(1);
      autoPlay = autoPlayOn;
   }

   public static boolean isExhausted() {
      return timer.index < timer.tableSize;
   }

   public static int getTimeLeft() {
      return horizon - timer.value;
   }

   public static void reserved() {
   }

   public static void scrollUp(int pixels) {
      // The clamp starts from the current camera value, not the pending target.
      cameraPos.setTarget(Math.max(cameraPos.getCurrent() - pixels, 240));
   }

   public static boolean isIdle() {
      return phase == 0;
   }

   public static void stopGame() {
      playfield.draw();
   }

   public static void scrollDown(int pixels) {
      cameraPos.setTarget(Math.min(cameraPos.getCurrent() + pixels, 1040));
   }

   public static void refreshOverlay() {
      overlay.draw();
   }

   public static void setLevel(int n) {
      level = n;
   }

   public static void reset() {
      // Rewinds the stepper to restHeight 192 and zeroes the volume. Once isExhausted turns false,
      // tick raises the volume target to 65536 again.
      timer.reset(restHeight);
      volume.reset(0);
   }
}
