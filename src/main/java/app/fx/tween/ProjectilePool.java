/*
 * Keeps up to 50 projectiles in parallel arrays, using the same free-list scheme as EffectPool.
 * track sets a bounds rectangle from left and top plus Constants.limitXLarge and limitYLarge, then
 * plays and ages every active slot. spawn gives a new slot a timer of 200 and a 0..255 value based
 * on its distance outside those bounds, so track must run first for spawn to measure against the
 * current bounds.
 */
package app.fx.tween;

import app.core.state.GameBridge;
import b.a.a.d.p.geometry.Rect2;
import app.evtanex.EvtaNex;

public final class ProjectilePool {
  private static int[] freeLinks = new int[50];
  private static int freeHead = 0;
  private static boolean[] active = new boolean[50];
  private static int[] frames = new int[50];
  private static int[] timers = new int[50];
  private static int[] alphas = new int[50];
  private static Rect2 bounds = new Rect2();

  public static void reset() {
    for(int index = 0; index < 50; ++index) {
      freeLinks[index] = index == 49 ? -1 : index + 1;
      active[index] = false;
    }

    freeHead = 0;
  }

  public static void track(int left, int top) {
    bounds.left = left;
    bounds.top = top;
    bounds.right = Constants.limitXLarge + left;
    bounds.bottom = Constants.limitYLarge + top;

    for(int index = 0; index < 50; ++index) {
      if (active[index]) {
        int result = GameBridge.playWithVolume(frames[index], alphas[index]);
        // With frameCost 34, the timer of 200 goes 200→166→…→-4, so the slot is freed on the sixth
        // track.
        if (timers[index] > 0) {
          timers[index] -= FrameTimer.frameCost;
        }

        if (result != -1 || timers[index] <= 0) {
          freeLinks[index] = freeHead;
          freeHead = index;
          active[index] = false;
        }
      }
    }

  }

  public static void spawn(int arg0, int arg1, int x, int y) {
    int slot = freeHead;
    if (slot >= 0) {
      freeHead = freeLinks[slot];
      active[slot] = true;
      frames[slot] = 1272;
      timers[slot] = 200;
      int distanceX = 0;
      int distanceY = 0;
      if (x < bounds.left) {
        distanceX = bounds.left - x;
      } else if (x > bounds.right) {
        distanceX = x - bounds.right;
      }

      if (y < bounds.top) {
        distanceY = bounds.top - y;
      } else if (y > bounds.bottom) {
        distanceY = y - bounds.bottom;
      }

      // fade out with distance from the visible bounds
      if (distanceX == 0 && distanceY == 0) {
        alphas[slot] = 255;
      } else {
        // Only the larger axis distance counts, so a point 3 to the right and 5 below is 5 away.
        int distance = distanceX > distanceY ? distanceX : distanceY;
        if (distance > 6553600) {
          alphas[slot] = 0;
        } else {
          // Half the 6553600 cutoff, 3276800, gives a closeness of 32768 and an alpha of
          // 32768*255>>16 = 127.
          int closeness = 65536 - EvtaNex.div(distance, 6553600);
          alphas[slot] = closeness * 255 >> 16;
        }
      }
    }
  }
}
