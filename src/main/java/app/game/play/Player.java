/*
 * Keeps the player's state in static fields and draws it each frame. draw takes one of three
 * paths: a four-sprite layout when Progress.mode is 0, a body offset toward the touch point when
 * Hotspots reports one, and otherwise the body at its origin. drawBody stores a clamped horizontal
 * offset in velocity, and computeSpeed, isSinking and isRising all read it, so their results
 * depend on the most recent draw. The remaining methods map KeyInput key bits to named checks.
 * resetState restores maxSpeed, maxJumps and the origin, and sets alpha to 255.
 */
package app.game.play;

import app.input.KeyInput;
import app.render.TextureManager;
import app.util.EvtaNex;

public final class Player {
   public static int velocity;
   public static int airTime;
   public static int alpha;
   public static int maxSpeed = 33;
   public static int maxJumps = 2;
   public static int originX = 9;
   public static int originY = 12;
   public static boolean dead = false;

   /**
    * Key 8 gives -1.0 and key 16 gives +1.0 in 16.16. Key 8 is tested first, so it wins when both
    * are held. Otherwise velocity and maxSpeed are passed to EvtaNex.divFixed.
    */
   public static int computeSpeed() {
      return KeyInput.isKeyHeld(8)
         ? -65536
         : (KeyInput.isKeyHeld(16) ? 65536 : EvtaNex.divFixed(velocity << 16, maxSpeed << 16));
   }

   public static void resetState() {
      maxSpeed = 33;
      maxJumps = 2;
      originX = 9;
      originY = 12;
      airTime = 0;
      velocity = 0;
      alpha = 255;
   }

   public static void setAlpha(int value) {
      alpha = value;
   }

   private static void drawBody(int x, int y, int offsetX, int offsetY, boolean visible) {
      // Clamps offsetX to plus or minus maxSpeed; with the default 33, an offset of 50 becomes 33
      // and -50 becomes -33.
      velocity = Math.min(Math.max(offsetX, -maxSpeed), maxSpeed);
      airTime = 0;
      TextureManager.drawSpriteFlippedAlpha(1, x, y, false, 0, alpha);
      // The first sprite stays at (x, y), while the second is shifted sideways by the clamped
      // velocity.
      TextureManager.drawSpriteFlippedAlpha(0, x + velocity, y + 0, false, 0, alpha);
   }

   public static void draw(boolean active) {
      if (Progress.mode == 0) {
         // The multipliers 31457280 and 20971520 equal worldWidthFixed and worldHeightFixed as set
         // by GameConstants.init. Each corner is the mulFixed product shifted right by 16; the
         // left pair share column 5120, the right pair 60415, the top pair row 23665 and the
         // bottom pair 41869.
         int column = 5120;
         int topLeftX = EvtaNex.mulFixed(column, 31457280) >> 16;
         int row = 23665;
         int topLeftY = EvtaNex.mulFixed(row, 20971520) >> 16;
         column = 60415;
         int topRightX = EvtaNex.mulFixed(column, 31457280) >> 16;
         row = 23665;
         int topRightY = EvtaNex.mulFixed(row, 20971520) >> 16;
         column = 5120;
         int bottomLeftX = EvtaNex.mulFixed(column, 31457280) >> 16;
         row = 41869;
         int bottomLeftY = EvtaNex.mulFixed(row, 20971520) >> 16;
         column = 60415;
         int bottomRightX = EvtaNex.mulFixed(column, 31457280) >> 16;
         row = 41869;
         int bottomRightY = EvtaNex.mulFixed(row, 20971520) >> 16;
         TextureManager.drawSpriteFlippedAlpha(4, topLeftX, topLeftY, false, 0, alpha);
         TextureManager.drawSpriteFlippedAlpha(5, topRightX, topRightY, false, 0, alpha);
         TextureManager.drawSpriteFlippedAlpha(2, bottomLeftX, bottomLeftY, false, 0, alpha);
         TextureManager.drawSpriteFlippedAlpha(3, bottomRightX, bottomRightY, false, 0, alpha);
         // With velocity at 0, isSinking and isRising depend only on held keys while this layout
         // is shown.
         velocity = 0;
         airTime = 0;
      } else if (Hotspots.touchX != -1 && Hotspots.touchY != -1) {
         // With the default origin (9, 12), the body sits at x = 70 and y = 320 - 43 = 277.
         int x = originX + 61;
         int y = 320 - (originY + 31);
         // The touch point is scaled with mulFixed and made relative to the body position;
         // drawBody then clamps the horizontal part.
         int offsetX = EvtaNex.mulFixed(Hotspots.touchX, 15728640) >> 16;
         offsetX -= x;
         int offsetY = EvtaNex.mulFixed(Hotspots.touchY, 20971520) >> 16;
         offsetY -= y;
         drawBody(x, y, offsetX, offsetY, true);
      } else {
         int x = originX + 61;
         int y = 320 - (originY + 31);
         // With no touch the offset is zero, so velocity becomes 0.
         drawBody(x, y, 0, 0, true);
      }
   }

   public static boolean isFirePressed() {
      return KeyInput.isKeyPressed(1);
   }

   public static boolean isLeftPressed() {
      // Reports a release of key bit 1, the same bit that isFirePressed reports as pressed.
      return KeyInput.isKeyReleased(1);
   }

   public static boolean isRightPressed() {
      return KeyInput.isKeyReleased(2);
   }

   public static boolean isDownPressed() {
      return KeyInput.isKeyReleased(2048);
   }

   public static boolean isActionPressed() {
      return KeyInput.isKeyPressed(4096);
   }

   public static boolean isSinking() {
      // With maxSpeed 33 the threshold is -(33 >> 3) = -4, so a velocity of -5 or lower counts
      // even when no key is held.
      int threshold = -(maxSpeed >> 3);
      return KeyInput.isKeyHeld(8) || KeyInput.isKeyHeld(128) || velocity < threshold;
   }

   public static boolean isRising() {
      int threshold = maxSpeed >> 3;
      return KeyInput.isKeyHeld(16) || KeyInput.isKeyHeld(256) || velocity > threshold;
   }

   public static boolean isAPressed() {
      return KeyInput.isKeyPressed(32);
   }

   public static boolean isBPressed() {
      return KeyInput.isKeyPressed(64);
   }

   public static boolean isStartPressed() {
      return KeyInput.isKeyPressed(16384);
   }

   public static boolean isSelectPressed() {
      return KeyInput.isKeyPressed(32768);
   }

   public static boolean isIdle() {
      // True when exit is not allowed or when the four-sprite layout mode is active.
      return !Progress.allowExit || Progress.mode == 0;
   }
}
