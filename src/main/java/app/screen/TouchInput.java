/*
 * Tracks up to five touch pointers in the 960x540 design space and reduces them to a gesture state
 * that widgets poll each frame: 0 idle, 1 pressed, 2 moved, 3 released. ScreenManager feeds
 * touchDown, touchMove and touchUp. Each pointer slot keeps its press point in touchPoints, its
 * latest point in startPoints and the point before that in endPoints, with -1,-1 marking an unset
 * slot. The first move after a press is held back until commitPending applies it, touchUp times
 * quick releases to flag double taps, and clearTouches returns the state to idle. While
 * inputDisabled is set, the is... queries all answer false.
 */
package app.screen;

import app.game.render.util.Point2F;
import app.timing.FrameTimer;

// Raw coordinates arrive normalized to 16 bits and are scaled to the 960x540 design space.
public final class TouchInput
{
  /**
   * Holds the press position of each pointer, written by touchDown.
   */
  private static Point2F[] touchPoints;
  private static Point2F dragPoint;
  /**
   * Holds the value that startPoints had before its last update.
   */
  private static Point2F[] endPoints;
  /**
   * Holds the latest position of each pointer: the press point, then each move and finally the
   * release point.
   */
  private static Point2F[] startPoints;
  public static boolean inputDisabled = false;
  private static int state = 0;
  public static int touchCount;
  /**
   * Set by the first press until commitPending runs. While it is set, moves are stored in
   * activeIndex, pendingX and pendingY instead of being applied.
   */
  private static boolean touchPending;
  private static boolean tapPossible;
  private static boolean touchMoved;
  private static int activeIndex;
  private static int pendingX;
  private static int pendingY;
  private static long dragStartTime;
  private static boolean dragDetected;
  private static long touchStartTime;
  private static int maxTouches = 5;
  public static boolean inputLocked;

  /**
   * Returns the lowest-index slot that has a latest position, or null when none is set.
   */
  public static Point2F firstStartPoint()
  {
    Point2F result = null;
    for (int i = 0; i < maxTouches; i++) {
      if ((startPoints[i].x != -1.0F) && (startPoints[i].y != -1.0F)) {
        result = startPoints[i];
        break;
      }
    }
    return result;
  }
  public static Point2F firstCurrentPoint() {
    Point2F result = null;
    for (int i = 0; i < maxTouches; i++) {
      if ((touchPoints[i].x != -1.0F) && (touchPoints[i].y != -1.0F)) {
        result = touchPoints[i];
        break;
      }
    }
    return result;
  }
  public static void initialize() {
    touchCount = 0;
    touchPoints = new Point2F[maxTouches];
    startPoints = new Point2F[maxTouches];
    endPoints = new Point2F[maxTouches];
    for (int i = 0; i < maxTouches; i++) {
      touchPoints[i] = new Point2F(-1.0F, -1.0F);
      startPoints[i] = new Point2F(-1.0F, -1.0F);
      endPoints[i] = new Point2F(-1.0F, -1.0F);
    }
  }

  public static void touchDown(int x, int y, int pointerIndex) {
    // 16-bit coordinates scale down, so x 32768 maps to 480 and y 32768 maps to 270.
    touchPoints[pointerIndex].x = (x * 960 >> 16);
    touchPoints[pointerIndex].y = (y * 540 >> 16);
    startPoints[pointerIndex].copyFrom(touchPoints[pointerIndex]);
    endPoints[pointerIndex].copyFrom(touchPoints[pointerIndex]);
    touchCount += 1;

    // Only the first finger down starts the gesture and the tap timer; further fingers only add to
    // the count.
    if (touchCount == 1) {
      touchPending = true;
      touchMoved = false;
      state = 1;
      touchStartTime = FrameTimer.getElapsed();
    }
  }

  public static boolean isTouchStarted()
  {
    return !inputDisabled && state == 1;
  }

  public static boolean isTouchInRect(int left, int top, int right, int bottom)
  {
    boolean result = false;
    // Tests the press point of the first set slot, edges included, and only before any move has
    // been applied.
    if ((!inputDisabled) && (state == 1)) {
      Point2F point = firstCurrentPoint();
      if ((point != null) && (point.x >= left) && (point.x <= right) && (point.y >= top) && (point.y <= bottom))
      {
        result = true;
      }
    }
    return result;
  }
  public static boolean isStartInRect(int left, int top, int right, int bottom) {
    boolean result = false;
    // Tests the latest position of the first set slot while the pointer is pressed or moving.
    if ((!inputDisabled) && ((state == 2) || (state == 1))) {
      Point2F point = firstStartPoint();
      if ((point != null) && (point.x >= left) && (point.x <= right) && (point.y >= top) && (point.y <= bottom))
      {
        result = true;
      }
    }
    return result;
  }
  public static boolean isSwipeInRect(int left, int top, int right, int bottom) {
    boolean result = false;
    // Takes the latest position of the first slot whose previous point is set. Both that position
    // and the first press point must lie in the rectangle.
    if ((!inputDisabled) && (state == 3)) {
      Point2F start = null;
      if (state == 3) {
        for (int i = 0; i < maxTouches; i++) {
          if ((endPoints[i].x != -1.0F) && (endPoints[i].y != -1.0F)) {
            start = startPoints[i];
            break;
          }
        }
      }

      Point2F point = firstCurrentPoint();
      if ((start != null) && (point != null) && (start.x >= left) && (start.x <= right) && (start.y >= top) && (start.y <= bottom) && (point.x >= left) && (point.x <= right) && (point.y >= top) && (point.y <= bottom))
      {
        result = true;
      }
    }
    return result;
  }

  public static void commitPending() {
    // A buffered move is applied only if one arrived. The pending flags are cleared either way, so
    // later moves are applied directly.
    if ((touchPending) && (touchMoved)) {
      endPoints[activeIndex].copyFrom(startPoints[activeIndex]);
      startPoints[activeIndex].x = pendingX;
      startPoints[activeIndex].y = pendingY;
      state = 2;
    }
    touchPending = false;
    touchMoved = false;
  }

  public static void touchMove(int x, int y, int pointerIndex) {
    // Repeated moves while a move is pending overwrite the stored point, so only the last one is
    // kept.
    if (touchPending) {
      touchMoved = true;
      activeIndex = pointerIndex;
      pendingX = (x * 960 >> 16);
      pendingY = (y * 540 >> 16);
    } else {
      endPoints[pointerIndex].copyFrom(startPoints[pointerIndex]);
      startPoints[pointerIndex].x = (x * 960 >> 16);
      startPoints[pointerIndex].y = (y * 540 >> 16);
      state = 2;
    }
  }

  public static void clearTouches() {
    for (int i = 0; i < maxTouches; i++) {
      // Slots whose latest position was never set are reset to -1, and then the previous point of
      // every slot is made equal to its latest point.
      if ((startPoints[i].x == -1.0F) && (startPoints[i].y == -1.0F)) {
        touchPoints[i].set(-1.0F, -1.0F);
        endPoints[i].set(-1.0F, -1.0F);
      }
      endPoints[i].copyFrom(startPoints[i]);
    }
    state = 0;
    touchCount = 0;

    // Tap tracking is cleared only when a double tap was flagged.
    if (tapPossible) {
      tapPossible = false;
      dragDetected = false;
    }
  }

  public static void touchUp(int x, int y, int pointerIndex) {
    // A release that comes after clearTouches has zeroed the count is ignored.
    if (touchCount > 0) {
      if ((startPoints[pointerIndex].x != -1.0F) && (startPoints[pointerIndex].y != -1.0F)) {
        endPoints[pointerIndex].copyFrom(startPoints[pointerIndex]);
        startPoints[pointerIndex].x = (x * 960 >> 16);
        startPoints[pointerIndex].y = (y * 540 >> 16);
      }
      touchCount -= 1;
      // The state becomes 3 only after the last finger lifts.
      if (touchCount == 0)
        state = 3;
      // a quick release close to the previous one within 400 ms marks a double tap
      if (FrameTimer.getElapsed() - touchStartTime < 300L) {
        if (dragDetected) {
          if (FrameTimer.getElapsed() - dragStartTime < 400L)
          {
            dragPoint.x -= startPoints[pointerIndex].x;
            dragPoint.y -= startPoints[pointerIndex].y;
            // A squared distance under 4096 means the releases are within 64 design pixels of each
            // other; an offset of (40, 40) gives 3200 and flags the tap.
            if (dragPoint.x * dragPoint.x + dragPoint.y * dragPoint.y < 4096.0F)
            {
              tapPossible = true;
            } else {
              // The releases are too far apart, so this release becomes the new first tap.
              dragPoint = new Point2F();
              dragPoint.x = (x * 960 >> 16);
              dragPoint.y = (y * 540 >> 16);
              dragStartTime = FrameTimer.getElapsed();
            }
          } else {
            // The earlier quick release is more than 400 ms old, so this release starts a new
            // pair.
            dragPoint = new Point2F();
            dragPoint.x = (x * 960 >> 16);
            dragPoint.y = (y * 540 >> 16);
            dragStartTime = FrameTimer.getElapsed();
          }
        } else {
          // The first quick release records its point and its time.
          dragDetected = true;
          dragPoint = new Point2F();
          dragPoint.x = (x * 960 >> 16);
          dragPoint.y = (y * 540 >> 16);
          dragStartTime = FrameTimer.getElapsed();
        }
      } else
        dragDetected = false;
    }
  }

  public static boolean isReleased()
  {
    return !inputDisabled && state == 3;
  }

  public static boolean isTouchActive()
  {
    return (!inputDisabled) && ((state == 1) || (state == 2));
  }
}
