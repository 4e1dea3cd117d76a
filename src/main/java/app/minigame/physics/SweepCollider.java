/*
 * Tests whether the second box, moving by velocity over one time unit (65536), hits the first box
 * or already overlaps it. It grows the first box by half the second box's size and sweeps the
 * second box's centre along each axis. sweepAxis narrows a shared entry/exit window in the result
 * and tracks the shortest push out of a static overlap. Calls share static scratch vectors, so
 * they must not run at the same time.
 */
package app.minigame.physics;

import app.evtanex.EvtaNex;

public final class SweepCollider {
  private static Vec2 unitX;
  private static Vec2 unitY;
  private static Vec2 scratch;

  public static boolean sweepBox(int minX, int minY, int maxX, int maxY, int otherMinX, int otherMinY, int otherMaxX, int otherMaxY, int velocityX, int velocityY, CollisionResult result) {
    result.hitTime = 0;
    result.hitNormal.set(0, 0);
    result.minTime = 65536;
    result.minNormal.set(0, 0);
    result.tempVector.set(0, 0);
    result.bestDistance = -65536L;
    result.hasHit = false;
    int halfWidth = otherMaxX - otherMinX >> 1;
    int halfHeight = otherMaxY - otherMinY >> 1;
    // box expanded by the other box's half size, tested against its center
    boolean overlaps = sweepAxis(minX - halfWidth, halfWidth + maxX, otherMaxX + otherMinX >> 1, velocityX, unitX, result)
        && sweepAxis(minY - halfHeight, maxY + halfHeight, otherMaxY + otherMinY >> 1, velocityY, unitY, result);

    // When x already rules out a hit, y is skipped, so the result then reflects only the x axis.
    if (!overlaps) {
      return false;
    } else {
      if (result.hasHit) {
        if (result.hitTime < 0 || result.hitTime > 65536) {
          return false;
        }

        result.tempVector.set(0, 0);
      } else {
        // No axis had a positive entry time, so the boxes already overlap at time 0; the normal
        // becomes the shortest push, scaled to length 65536.
        result.hitTime = 0;
        result.hitNormal.copyFrom(result.tempVector);
        Vec2 normal = result.hitNormal;
        int length = (int)EvtaNex.sqrt(((long)normal.x * normal.x >> 16) + ((long)normal.y * normal.y >> 16));
        normal.x = EvtaNex.div(normal.x, length);
        normal.y = EvtaNex.div(normal.y, length);
      }

      return true;
    }
  }

  private static boolean sweepAxis(int min, int max, int point, int velocity, Vec2 axis, CollisionResult result) {
    int toMin = min - point;
    int toMax = max - point;
    boolean overlapping;
    if (toMin < 0 && toMax > 0) {
      overlapping = true;
    } else {
      overlapping = false;
    }

    if (overlapping) {
      // keep the shortest push out of the current overlap
      int push = MathUtil.abs(toMin) < MathUtil.abs(toMax) ? toMin : toMax;
      scratch.copyFrom(axis);
      scratch.scale(push);
      Vec2 pushVector = scratch;
      long distance = ((long)pushVector.x * pushVector.x >> 16) + ((long)pushVector.y * pushVector.y >> 16);
      // A bestDistance below 0 means no push has been stored yet, since squared lengths are never
      // negative.
      if (distance < result.bestDistance || result.bestDistance < 0L) {
        result.tempVector.copyFrom(scratch);
        result.bestDistance = distance;
      }
    }

    // axes with negligible velocity keep the static overlap result
    if (MathUtil.abs(velocity) >= 8192) {
      int enterTime = EvtaNex.div(toMin, velocity);
      int exitTime = EvtaNex.div(toMax, velocity);
      int sign;
      // For example, min 0, max 655360, point -327680 and velocity 655360 give an entry of 32768
      // and an exit of 98304, with the normal along -x; the swap keeps enterTime as the earlier of
      // the two.
      if (enterTime < exitTime) {
        sign = -65536;
      } else {
        sign = 65536;
        int swap = exitTime;
        exitTime = enterTime;
        enterTime = swap;
      }

      if (enterTime > result.hitTime) {
        result.hitTime = enterTime;
        scratch.copyFrom(axis);
        scratch.scale(sign);
        result.hitNormal.copyFrom(scratch);
        result.hasHit = true;
      }

      if (exitTime < result.minTime) {
        result.minTime = exitTime;
        scratch.copyFrom(axis);
        scratch.scale(-sign);
        result.minNormal.copyFrom(scratch);
      }

      // The axes share one window, with the latest entry and the earliest exit; if the window is
      // empty, there is no hit.
      overlapping = result.minTime >= result.hitTime;
    }

    return overlapping;
  }

  static {
    unitX = new Vec2(65536, 0);
    unitY = new Vec2(0, 65536);
    scratch = new Vec2();
  }
}
