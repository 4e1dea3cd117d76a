/*
 * Keeps up to 50 effects in parallel arrays and hands out slots from a free list threaded through
 * freeLinks, with freeHead at its front. reset chains the slots 0→1→…→49→-1. spawn pops the head
 * slot, and update pushes finished slots back on, so the next spawn reuses the slot freed most
 * recently.
 */
package app.fx.tween;

import app.core.state.GameBridge;

public final class EffectPool {
  private static int[] freeLinks = new int[50];
  private static int freeHead = 0;
  private static boolean[] active = new boolean[50];
  private static int[] lifetimes = new int[50];
  private static int[] healths = new int[50];

  public static void reset() {
    for(int index = 0; index < 50; ++index) {
      freeLinks[index] = index == 49 ? -1 : index + 1;
      active[index] = false;
    }

    freeHead = 0;
  }

  public static void spawn(int x, int y) {
    int slot = freeHead;
    // freeHead is -1 once all 50 slots are taken, and the spawn is then dropped.
    if (slot >= 0) {
      freeHead = freeLinks[slot];
      active[slot] = true;
      lifetimes[slot] = 1273;
      healths[slot] = 500;
    }
  }

  public static void update() {
    for(int index = 0; index < 50; ++index) {
      if (active[index]) {
        int result = GameBridge.play(lifetimes[index]);
        // With health 500 and frameCost 34, health reaches -10 after 15 frames. At exactly 0 the
        // slot is freed too.
        if (healths[index] > 0) {
          healths[index] -= FrameTimer.frameCost;
        }

        // return the slot to the free list
        if (result != -1 || healths[index] <= 0) {
          freeLinks[index] = freeHead;
          freeHead = index;
          active[index] = false;
        }
      }
    }

  }
}
