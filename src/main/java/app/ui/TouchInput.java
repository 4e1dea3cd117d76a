/*
 * Tracks five touch slots in three parallel Vector2 arrays: currentTouches holds where each press
 * began, lastTouches the latest position, and previousTouches the position before that, with (-1,
 * -1) marking an empty slot. The record methods fill these arrays from normalized coordinates and
 * set a shared touchState that the query methods read, unless inputSuppressed is set. endFrame
 * resets the state after each frame, and commitPendingTouch applies a move buffered while a press
 * was pending. recordTouchUp also detects two quick taps close together. initialize must run
 * before any other call.
 */
package app.ui;

import app.zenrivel.FrameTimer;
import app.ui.graphics.Vector2;

// Translates platform pointer events into input state. Tracks press/drag/release per
// touch slot and detects double taps.
public final class TouchInput {
   public static int activeTouches; // Amount of fingers down
   /**
    * This is set when a second quick tap lands within 64 pixels of the first; endFrame clears it
    * together with awaitingSecondTap.
    */
   private static boolean tapDetected;
   /**
    * The first touch-down sets this flag. While it is set, moves go into pendingX and pendingY
    * instead of lastTouches, until commitPendingTouch runs.
    */
   private static boolean pressPending;
   private static boolean moved;
   private static boolean awaitingSecondTap;
   private static int pendingIndex;
   private static int pendingX, pendingY; // buffered move position

   /**
    * Both come from FrameTimer.getActiveTime: touchStartTime is compared against the 300 tap
    * limit, and gestureTime against the 400 second-tap window.
    */
   private static long touchStartTime, gestureTime; // timers
   /**
    * This holds the first quick tap's position; recordTouchUp subtracts the second tap's position
    * from it in place to get the offset.
    */
   private static Vector2 gestureOrigin;
   private static Vector2[] lastTouches; // Array of touch locations
   private static int maxTouches = 5; // Maximum supported fingers

   private static int touchState = 0; // 0=dead, 1=pressed ,2 = moved, 3 = released
   public static boolean inputSuppressed;
   private static Vector2[] currentTouches;
   private static Vector2[] previousTouches;
   public static boolean inputLocked;

   /**
    * This returns the first slot with a valid press origin, as the array's own object rather than
    * a copy, or null when no slot is valid.
    */
   public static Vector2 getCurrentTouch() {
      Vector2 vector2;
      for (int i = 0; i < maxTouches; i++) {
         if (currentTouches[i].x != -1.0f) {
            if (currentTouches[i].y != -1.0f) {
               vector2 = currentTouches[i];
               return vector2;
            }
         }
      }

      vector2 = null;
      return vector2;
   }

   /**
    * The same search as getCurrentTouch, but over latest positions.
    */
   public static Vector2 getLastTouch() {
      Vector2 vector2;
      for (int i = 0; i < maxTouches; i++) {
         if (lastTouches[i].x != -1.0f) {
            if (lastTouches[i].y != -1.0f) {
               vector2 = lastTouches[i];
               return vector2;
            }
         }
      }

      vector2 = null;
      return vector2;
   }

   public static void initialize() {
      activeTouches = 0;
      currentTouches = new Vector2[maxTouches];
      lastTouches = new Vector2[maxTouches];
      previousTouches = new Vector2[maxTouches];
      // Every slot starts empty at (-1, -1); the query methods treat that value as no touch.
      for (int i = 0; i < maxTouches; i++) {
         currentTouches[i] = new Vector2(-1,-1);
         lastTouches[i] = new Vector2(-1,-1);
         previousTouches[i] = new Vector2(-1,-1);
      }
   }

   public static boolean isPressed() {
      boolean result;
      if (inputSuppressed) {
         result = false;
      } else {
         result = (touchState == 1);
      }
      return result;
   }

   /**
    * The bounds are inclusive and tested against where the press began, and this holds only in the
    * pressed state.
    */
   public static boolean isPressedIn(int x1, int y1, int x2, int y2) {
      boolean result;
      if (inputSuppressed) {
         result = false;
      } else if (touchState != 1) {
         result = false;
      } else {
         Vector2 touch = getCurrentTouch();
         if (touch == null) {
            result = false;
         } else {
            result = (touch.x >= x1)
                && (touch.x <= x2)
                && (touch.y >= y1)
                && (touch.y <= y2);
         }
      }
      return result;
   }

   public static boolean isTouched() {
      boolean result;
      if (inputSuppressed) {
         result = false;
      } else {
         result = false;
         // This is true in both the pressed and moved states.
         if (touchState != 1 && touchState != 2) {
            result = false;
         } else {
            result = true;
         }
      }
      return result;
   }

   /**
    * Both branches test the latest position, so the pressed and moved states give the same answer.
    */
   public static boolean isTouchedIn(int x1, int y1, int x2, int y2) {
      boolean result;
      if (inputSuppressed) {
         result = false;
      } else {
         result = false;
         if (touchState != 2) {
            if (touchState != 1) {
               result = false;
            } else {
               Vector2 touch = getLastTouch();
               if (touch == null) {
                  result = false;
               } else {
                  result = (touch.x >= x1)
                      && (touch.x <= x2)
                      && (touch.y >= y1)
                      && (touch.y <= y2);
               }
            }
         } else {
            Vector2 touch = getLastTouch();
            if (touch == null) {
               result = false;
            } else {
               result = (touch.x >= x1)
                   && (touch.x <= x2)
                   && (touch.y >= y1)
                   && (touch.y <= y2);
            }
         }
      }
      return result;
   }

   public static boolean isReleased() {
      boolean result;
      if (inputSuppressed || touchState != 3) {
         result = false;
      } else {
         result = true;
      }
      return result;
   }

   /**
    * The latest position is taken from the first slot with a valid previous position, and the
    * press origin from getCurrentTouch. Both must lie inside the rectangle, so a touch that slid
    * in from outside, or out of it, does not count.
    */
   public static boolean isReleasedIn(int x1, int y1, int x2, int y2) {
      Vector2 pressedPoint = null;
      Vector2 releasedPoint = null;
      boolean result;

      if (inputSuppressed) {
         result = false;
      } else if (touchState != 3) {
         result = false;
      } else {
         if (touchState == 3) {
            for (int i = 0; i < maxTouches; i++) {
               if (previousTouches[i].x != -1.0f && previousTouches[i].y != -1.0f) {
                  releasedPoint = lastTouches[i];
                  break;
               }
            }
         }

         pressedPoint = getCurrentTouch();
         if (releasedPoint == null || pressedPoint == null) {
            result = false;
         } else {
            result = (releasedPoint.x >= x1)
                && (releasedPoint.x <= x2)
                && (releasedPoint.y >= y1)
                && (releasedPoint.y <= y2)
                && (pressedPoint.x >= x1)
                && (pressedPoint.x <= x2)
                && (pressedPoint.y >= y1)
                && (pressedPoint.y <= y2);
         }
      }
      return result;
   }

   /**
    * Slots whose latest position is empty also have their origin and previous position cleared;
    * then every slot's previous position copies its latest one. touchState and activeTouches both
    * return to 0.
    */
   public static void endFrame() {

      for (int i=0 ; i < maxTouches; i++) {
         if((lastTouches[i].x==-1.0f) && (lastTouches[i].y == -1.0F)) {
            currentTouches[i].setInvalid(-1,-1);
            previousTouches[i].setInvalid(-1,-1);
         }
         previousTouches[i].copyFrom(lastTouches[i]);
      }
      touchState = 0;
      activeTouches = 0;
      // An armed first tap survives frames; the tap flags are cleared only after a double tap was
      // detected.
      if (tapDetected) {
         tapDetected = false;
         awaitingSecondTap = false;
      }
   }

   public static void recordTouchDown(int x, int y, int i) {
      // x and y arrive normalized to 0..65536 and are scaled to the 1280x752 layout
      currentTouches[i].x = ((x * 1280) >> 16);
      // For example, x = 32768 maps to 32768 * 1280 >> 16 = 640, and y = 32768 maps to 376.
      currentTouches[i].y = ((y * 752)) >> 16;
      lastTouches[i].copyFrom(currentTouches[i]);
      previousTouches[i].copyFrom(currentTouches[i]);
      activeTouches = activeTouches + 1;
      // Only the first finger sets the pressed state and starts the tap timer; additional fingers
      // just raise the count.
      if (activeTouches == 1) {
         pressPending = true;
         moved = false;
         touchState = 1;
         touchStartTime = FrameTimer.getActiveTime(); // Used for tap detection
      }
   }

   public static void recordTouchMove(int x, int y, int index) {

      if (pressPending) {   // Buffer movement until commitPendingTouch()
         moved = true;
         // Only the latest move is kept; any earlier buffered move is overwritten.
         pendingIndex = index;
         pendingX = ((x * 1280) >> 16);
         pendingY = ((y * 752)) >> 16;
      } else {
         // Once the pending press has been committed, each move shifts the latest position into
         // previous and sets the moved state.
         previousTouches[index].copyFrom(lastTouches[index]);
         lastTouches[index].x = ((x * 1280) >> 16);
         lastTouches[index].y = ((y * 752)) >> 16;
         touchState = 2;
      }
   }

   public static void recordTouchUp(int x, int y, int index) {
      // A release that arrives with no active touches is ignored.
      if (activeTouches > 0) {
         Vector2 previous = lastTouches[index];
         // only update a slot that is currently tracking a touch
         if ((previous.x != -1.0f) && (previous.y != -1.0f) ){
            previousTouches[index].copyFrom(lastTouches[index]);
            lastTouches[index].x = ((x * 1280) >> 16);
            lastTouches[index].y = ((y * 752)) >> 16;
         }
         activeTouches = activeTouches - 1;
         // The released state is set only when the last finger lifts.
         if (activeTouches == 0) {
            touchState = 3;
         }
         // A release within 300 of the touch-down counts as a quick tap. The first quick tap arms
         // the double-tap check and records its position and time.
         if ((FrameTimer.getActiveTime() - touchStartTime) < 300) {
            if (!awaitingSecondTap) {
               awaitingSecondTap = true;
               gestureOrigin = new Vector2(); // DoubleTap origin
               gestureOrigin.x = ((x * 1280) >> 16);
               gestureOrigin.y = ((y * 752)) >> 16;
               gestureTime = FrameTimer.getActiveTime();
            } else {
               if ((FrameTimer.getActiveTime() - gestureTime) < 400) {
                  gestureOrigin.x -= lastTouches[index].x;
                  gestureOrigin.y -= lastTouches[index].y;
                  // With a first tap at (100, 100) and a second at (130, 140), the offset is (-30,
                  // -40) and 900 + 1600 = 2500 < 4096, so tapDetected is set. A farther second tap
                  // becomes the new first tap.
                  if (((gestureOrigin.x * gestureOrigin.x) + (gestureOrigin.y * gestureOrigin.y)) < 4096.0f) {
                     tapDetected = true;
                  } else {
                     gestureOrigin = new Vector2();   // New Origin
                     gestureOrigin.x = ((x * 1280) >> 16);
                     gestureOrigin.y = ((y * 752)) >> 16;
                     gestureTime = FrameTimer.getActiveTime();
                  }
               } else {
                  // A second quick tap after the 400 window restarts the check from this tap.
                  gestureOrigin = new Vector2(); // New Origin
                  gestureOrigin.x = ((x * 1280) >> 16);
                  gestureOrigin.y = ((y * 752)) >> 16;
                  gestureTime = FrameTimer.getActiveTime();
               }
            }
         } else {
            // A slow release cancels waiting for a second tap.
            awaitingSecondTap = false;
         }
      }
   }

   /**
    * This clears pressPending even when no move arrived, so from then on moves write straight to
    * lastTouches.
    */
   public static void commitPendingTouch() {
    // if pressed, copy buffered move into last and promote state to drag
      if (pressPending && moved) {
         previousTouches[pendingIndex].copyFrom(lastTouches[pendingIndex]);
         lastTouches[pendingIndex].x = pendingX;
         lastTouches[pendingIndex].y = pendingY;
         touchState = 2;
      }
      pressPending = false;
      moved = false;
   }
}
