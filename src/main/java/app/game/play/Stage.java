/*
 * Runs a text box as a state machine that update advances once per frame. -1 is inactive, 0 waits
 * for the tween to settle, 1 reveals text over time, 2 waits for confirmation or a timeout, 3 and
 * 4 report which of those happened, and 5 waits for a tween before going back to -1. resetState
 * sets the kind, variant and flags, and start sets state 5 and a tween target. draw renders the
 * box sprite at the tween position along with the revealed text; text and lineStarts must be set
 * whenever state is 1 to 5.
 */
package app.game.play;

import app.game.play.motion.EasedMotion;
import app.game.play.motion.Motion;
import app.game.play.motion.SpringMotion;
import app.render.ScreenRenderer;
import app.render.TextureManager;

public final class Stage {
   private static int flags;
   private static String text;
   private static int[] lineStarts;
   private static int mode;
   private static int variant;
   private static int textLimit;
   private static int startY;
   private static int answerTimer;
   private static int scrollTimer;
   private static int scrollOffset;
   private static int state = -1;
   private static SpringMotion motionParams = new SpringMotion();
   private static EasedMotion tween = new EasedMotion();
   private static Motion activeTween = null;

   public static void clearText() {
      lineStarts = null;
      text = null;
   }

   public static void resetState(int kind, int option) {
      // Flag bit 1 lets a fire or action press skip the reveal and confirm; bit 2 turns on the
      // answer timeout. After this call both bits are set.
      flags = 3;
      mode = kind;
      variant = option;
      state = -1;
      motionParams.stiffness = 26000;
      motionParams.damping = 23000;
      motionParams.maxVelocity = 7500000;
      // Only variants 0 and 1 set startY; any other variant keeps the previous value.
      switch (variant) {
         case 0:
            startY = 122;
            break;
         case 1:
            startY = 109;
      }
   }

   public static boolean isActive() {
      return state != -1;
   }

   public static void start() {
      state = 5;
      activeTween = tween;
      switch (mode) {
         case 0:
            // With startY 122 this is -7995392. In mode 1, belowY is (320 + 122) << 16 = 28966912,
            // and any other mode sets no target.
            int hiddenY = -(startY << 16);
            activeTween.setTarget(GameConstants.viewBoundsFixed, 4718592, GameConstants.viewBoundsFixed, hiddenY);
            break;
         case 1:
            int belowY = (320 + startY) << 16;
            activeTween.setTarget(GameConstants.viewBoundsFixed, 16384000, GameConstants.viewBoundsFixed, belowY);
      }
   }

   public static boolean isRunning() {
      return state != -1 && state != 5;
   }

   public static void update() {
      if (activeTween != null) {
         // The tween steps before the switch, so the settle checks in states 0 and 5 see this
         // frame's movement.
         activeTween.step(FrameTimer.tickMs);
      }

      switch (state) {
         case 0:
            if (activeTween.isSettled()) {
               state = 1;
            }
            break;
         case 1:
            if (scrollOffset < textLimit) {
               if ((flags & 1) != 0 && (Player.isFirePressed() || Player.isActionPressed())) {
                  // Skipping jumps straight to the end, and the check below moves to state 2 in
                  // the same update.
                  scrollOffset = textLimit;
               } else {
                  scrollTimer -= FrameTimer.tickMs;
                  if (scrollTimer <= 0) {
                     // reveal one character per 8 ms elapsed
                     int step;

                     // With scrollTimer at 3 and a 20 ms tick, scrollTimer becomes -17 and step
                     // becomes 25. Three characters appear, 1 is left over, and the timer restarts
                     // at 9.
                     for (step = -scrollTimer + 8; step >= 8 && scrollOffset < textLimit; step -= 8) {
                        scrollOffset++;
                     }

                     step += 8;
                     scrollTimer = step;
                  }
               }
            }

            if (scrollOffset >= textLimit) {
               state = 2;
            }
            break;
         case 2:
            if ((flags & 1) != 0 && (Player.isFirePressed() || Player.isActionPressed())) {
               state = 3;
            }

            // The timeout runs only if a press on this frame has not already moved the state to 3.
            if ((flags & 2) != 0 && state == 2) {
               answerTimer -= FrameTimer.tickMs;
               if (answerTimer <= 0) {
                  state = 4;
               }
            }
            break;
         case 5:
            if (activeTween.isSettled()) {
               state = -1;
            }
      }
   }

   public static boolean isInputEnabled() {
      // Same as isRunning, but it also excludes state 0, so input stays off while the box is still
      // arriving.
      return state != -1 && state != 5 && state != 0;
   }

   public static void draw() {
      if (state != -1) {
         int x = activeTween.getX() >> 16;
         int y = activeTween.getY() >> 16;
         TextureManager.drawSprite(variant == 0 ? 6 : 7, x, y);
         switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
               // Text starts 55 px left of and 33 px above the sprite position. Lines are 17 px
               // apart, and a line that is not yet revealed still takes up its space.
               x = x - 55;
               y = y - 33;

               for (int line = 0; line < lineStarts.length; line++) {
                  if (scrollOffset >= lineStarts[line]) {
                     int start = lineStarts[line];
                     int end;
                     if (line < lineStarts.length - 1) {
                        if (scrollOffset >= lineStarts[line + 1]) {
                           end = lineStarts[line + 1] - 1;
                        } else {
                           end = scrollOffset;
                        }
                     } else if (scrollOffset >= textLimit) {
                        end = textLimit;
                     } else {
                        end = scrollOffset;
                     }

                     ScreenRenderer.drawString(x, y - 8, text.substring(start, end), 1);
                  }

                  y += 17;
               }
         }
      }
   }

   public static boolean isAwaitingInput() {
      return state == 3;
   }

   public static boolean isCompleted() {
      return state == 4;
   }
}
