/*
 * Turns KeyState bit masks into named input checks and draws the HUD. In mode 0 the HUD is four
 * effects; otherwise it is a bar whose knob is pushed sideways by the last Zone coordinates.
 * drawBar keeps posX, the knob offset, within ±limit. getSteerDelta and the isMoving checks read
 * posX, so the last HUD drawn affects steering.
 */
package app.fx.tween;

import app.evtanex.EvtaNex;
import app.graphics.Effects;
import app.input3.KeyState;

public final class PlayerController {
   public static int posX;
   public static int animFrame;
   public static int drawColor;
   public static int limit = 65;
   public static int speed = 3;
   public static int baseY = 19;
   public static int offsetY = 21;
   public static boolean wasHeld = false;

   /**
    * Keys 8 and 16 give -1.0 and +1.0 in 16.16. Otherwise the result comes from EvtaNex.div on
    * posX and limit, both shifted to 16.16.
    */
   public static int getSteerDelta() {
      return KeyState.isHeld(8) ? -65536 : (KeyState.isHeld(16) ? 65536 : EvtaNex.div(posX << 16, limit << 16));
   }

   public static void resetDefaults() {
      limit = 65;
      speed = 3;
      baseY = 19;
      offsetY = 21;
      animFrame = 0;
      posX = 0;
      drawColor = 255;
   }

   public static void setDrawColor(int color) {
      drawColor = color;
   }

   /**
    * posX is clamped to ±limit, so with limit 65 a deltaX of 100 becomes 65. Effect 1 is drawn at
    * the given point and effect 0 is drawn shifted by posX.
    */
   private static void drawBar(int x, int y, int deltaX, int deltaY, boolean visible) {
      posX = Math.min(Math.max(deltaX, -limit), limit);
      animFrame = 0;
      Effects.drawEffect(1, x, y, false, 0, drawColor);
      Effects.drawEffect(0, x + posX, y + 0, false, 0, drawColor);
   }

   /**
    * With the default baseY 19 and offsetY 21 the bar sits at (143, 459). If either Zone
    * coordinate is -1 the knob is centred. Mode 0 also zeroes posX, so steering reads no offset.
    */
   public static void drawHud(boolean visible) {
      if (ActorState.mode == 0) {
         int x = EvtaNex.mul(5120, 62914560) >> 16;
         int y = EvtaNex.mul(23665, 35389440) >> 16;
         Effects.drawEffect(4, x, y, false, 0, drawColor);
         x = EvtaNex.mul(60415, 62914560) >> 16;
         y = EvtaNex.mul(23665, 35389440) >> 16;
         Effects.drawEffect(5, x, y, false, 0, drawColor);
         x = EvtaNex.mul(5120, 62914560) >> 16;
         y = EvtaNex.mul(41869, 35389440) >> 16;
         Effects.drawEffect(2, x, y, false, 0, drawColor);
         x = EvtaNex.mul(60415, 62914560) >> 16;
         y = EvtaNex.mul(41869, 35389440) >> 16;
         Effects.drawEffect(3, x, y, false, 0, drawColor);
         posX = 0;
         animFrame = 0;
      } else {
         if (Zone.lastX != -1 && Zone.lastY != -1) {
            int x = baseY + 124;
            int y = 540 - (offsetY + 60);
            drawBar(x, y, (EvtaNex.mul(Zone.lastX, 31457280) >> 16) - x, (EvtaNex.mul(Zone.lastY, 35389440) >> 16) - y, true);
         } else {
            drawBar(baseY + 124, 540 - (offsetY + 60), 0, 0, true);
         }
      }

   }

   /**
    * This check and isRightHeld both test mask 1, one on press and one on release, through the
    * wasJust* calls rather than isHeld.
    */
   public static boolean isLeftHeld() {
      return KeyState.wasJustPressed(1);
   }

   public static boolean isRightHeld() {
      return KeyState.wasJustReleased(1);
   }

   public static boolean isFireHeld() {
      return KeyState.wasJustReleased(2);
   }

   public static boolean isJumpHeld() {
      return KeyState.wasJustReleased(2048);
   }

   public static boolean isPauseHeld() {
      return KeyState.wasJustPressed(4096);
   }

   public static boolean isMovingLeft() {
      // limit >> 3 sets a dead zone, so with limit 65 posX must be below -8.
      int threshold = -(limit >> 3);
      return KeyState.isHeld(8) || KeyState.isHeld(128) || posX < threshold;
   }

   public static boolean isMovingRight() {
      int threshold = limit >> 3;
      return KeyState.isHeld(16) || KeyState.isHeld(256) || posX > threshold;
   }

   public static boolean isDashHeld() {
      return KeyState.wasJustPressed(32);
   }

   public static boolean isMenuHeld() {
      return KeyState.wasJustPressed(64);
   }

   public static boolean isTurboHeld() {
      return KeyState.wasJustPressed(16384);
   }

   public static boolean isSelectHeld() {
      return KeyState.wasJustPressed(32768);
   }

   /**
    * True whenever paused is false or mode is 0.
    */
   public static boolean isControlLocked() {
      return !ActorState.paused || ActorState.mode == 0;
   }
}
