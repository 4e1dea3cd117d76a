/*
 * Moves a text panel through numbered stages: -1 idle, 0 waiting for the panel motion, 1 revealing
 * text one character per 8 time units, 2 waiting for input or a timeout, 3 and 4 as end states
 * that callers poll, and 5 sliding out until the motion finishes. update advances the active
 * motion by FrameTimer.frameCost and moves between stages. draw places the panel effect at the
 * motion's position and prints each revealed page. In inputFlags, bit 0 lets a press skip or
 * confirm and bit 1 enables the hold timeout.
 */
package app.fx.tween;

import app.minigame.physics.LinearMotion;
import app.minigame.physics.Motion;
import app.minigame.physics.SpringMotion;
import app.graphics.Effects;
import app.graphics.TextRenderer;

public final class BattleFlow {
   private static int inputFlags;
   private static String textBody;
   private static int[] pageStarts;
   private static int mode;
   private static int subMode;
   private static int textLength;
   private static int frameOffset;
   private static int holdTimer;
   private static int pauseTimer;
   private static int scrollPos;
   private static int stage = -1;
   private static SpringMotion panelParams = new SpringMotion();
   private static LinearMotion idleAnim = new LinearMotion();
   private static Motion activeAnim = null;

   public static void clearText() {
      pageStarts = null;
      textBody = null;
   }

   /**
    * stage goes back to -1 here. A subMode other than 0 or 1 keeps the previous frameOffset.
    */
   public static void start(int requestedMode, int requestedSubMode) {
      inputFlags = 3;
      mode = requestedMode;
      subMode = requestedSubMode;
      stage = -1;
      panelParams.stiffness = 26000;
      panelParams.damping = 23000;
      panelParams.maxVelocity = 7500000;
      switch(subMode) {
      case 0:
         frameOffset = 242;
         break;
      case 1:
         frameOffset = 218;
      }

   }

   public static boolean isActive() {
      return stage != -1;
   }

   /**
    * + binds tighter than <<, so in mode 1 with frameOffset 242 the target Y is (242 + 540) << 16
    * = 782 << 16, while mode 0 targets -(242 << 16). Any other mode leaves idleAnim unstarted.
    */
   public static void beginStage() {
      stage = 5;
      activeAnim = idleAnim;
      switch(mode) {
      case 0:
         int offset = -(frameOffset << 16);
         activeAnim.start(Constants.limitXMid, 130 << 16, Constants.limitXMid, offset);
         break;
      case 1:
         offset = frameOffset + 540 << 16;
         activeAnim.start(Constants.limitXMid, 640 << 16, Constants.limitXMid, offset);
      }

   }

   public static boolean isRunning() {
      return stage != -1 && stage != 5;
   }

   /**
    * In stages 0 and 5 activeAnim must be set, because isFinished is called on it.
    */
   public static void update() {
      if (activeAnim != null) {
         activeAnim.advance(FrameTimer.frameCost);
      }

      int remainder;
      switch(stage) {
      case 0:
         if (activeAnim.isFinished()) {
            stage = 1;
         }
         break;
      case 1:
         if (scrollPos < textLength) {
            if ((inputFlags & 1) != 0 && (PlayerController.isLeftHeld() || PlayerController.isPauseHeld())) {
               scrollPos = textLength;
            } else if ((pauseTimer -= FrameTimer.frameCost) <= 0) {
               // Time spent past zero carries over. With pauseTimer 3 and frameCost 20, pauseTimer
               // becomes -17 and remainder 25. The loop reveals 3 characters and leaves 1, so
               // pauseTimer restarts at 9.
               remainder = -pauseTimer + 8;

               while(remainder >= 8 && scrollPos < textLength) {
                  ++scrollPos;
                  remainder -= 8;
               }

               remainder += 8;
               pauseTimer = remainder;
            }
         }

         if (scrollPos >= textLength) {
            stage = 2;
         }
         break;
      case 2:
         if ((inputFlags & 1) != 0 && (PlayerController.isLeftHeld() || PlayerController.isPauseHeld())) {
            stage = 3;
         }

         // The stage == 2 test lets a confirm on the same frame win over the timeout.
         if ((inputFlags & 2) != 0 && stage == 2 && (holdTimer -= FrameTimer.frameCost) <= 0) {
            stage = 4;
         }
         break;
      case 5:
         if (activeAnim.isFinished()) {
            stage = -1;
         }
      }

   }

   public static boolean isBusy() {
      return stage != -1 && stage != 5 && stage != 0;
   }

   public static void draw() {
      if (stage != -1) {
         int x = activeAnim.getX() >> 16;
         int y = activeAnim.getY() >> 16;
         Effects.drawEffectAt(subMode == 0 ? 6 : 7, x, y);
         int textX;
         int lineY;
         int page;
         switch(stage) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            textX = x - 140;
            lineY = y - 29;

            int end;
            for(page = 0; page < pageStarts.length; ++page) {
               if (scrollPos >= pageStarts[page]) {
                  // A page that scrollPos has passed ends one character before the next page's
                  // start, and the last page is clamped to textLength. With pageStarts {0, 10},
                  // textLength 18 and scrollPos 12, page 0 prints characters 0 to 8 and page 1
                  // prints 10 to 11.
                  end = page < pageStarts.length - 1 ? (scrollPos >= pageStarts[page + 1] ? pageStarts[page + 1] - 1 : scrollPos) : (scrollPos >= textLength ? textLength : scrollPos);
                  TextRenderer.drawString(textX, lineY - 17, textBody.substring(pageStarts[page], end), 1);
               }

               lineY += 35;
            }
         default:
         }
      }
   }

   public static boolean isStage3() {
      return stage == 3;
   }

   public static boolean isStage4() {
      return stage == 4;
   }
}
