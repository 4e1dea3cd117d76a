package app.gauge;

import app.currency.tracking.CurrencyTracker;
import app.render.TextureManager;

public final class ChargeGauge {
  private static int[] levels = null;
  private static int slotCount = 3;

  /**
   * Returns the average of the positive levels, clamped to 0..255.
   */
  private static int averageLevel() {
    int sum = 0;
    int divisor = 0;
    // levels stays null until initSlots runs, so that must come first.
    for (int i = 0; i < levels.length; i++) {
      // Only positive slots count. If none are positive, sum is 0 and the result is 0.
      if (levels[i] > 0) {
        sum += levels[i];
        divisor++;
      }
    }
    // If no slot is positive, the result is 0, so hasLevel is false.
    return Math.max(0, Math.min(0xff, divisor > 0 ? sum / divisor : sum));
  }

  /**
   * Initializes level storage with the configured slot count; the last slot starts at 255.
   */
  public static void initSlots() {
    levels = new int[slotCount];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = 0;
    }
    // With only this slot positive, the average is 255, so hasLevel is true right after init and
    // feedback takes the setupViewport branch.
    levels[slotCount - 1] = 0xff;
  }

  /**
   * Sets the level value at a slot.
   */
  public static void setSlot(int slot, int level) {
    // Out-of-range slots are clamped, so writes land on the first or last slot instead of
    // throwing.
    int idx = Math.max(0, Math.min(slotCount - 1, slot));
    levels[idx] = level;
  }

  /**
   * Returns {@code true} if the gauge has a non-zero level.
   */
  public static boolean hasLevel() {
    return averageLevel() > 0;
  }

  /**
   * Does nothing.
   */
  public static void onFrame() {
  }

  /**
   * Above a level of 3, draws sprite 467 with the level while it is below 220, otherwise calls
   * {@link CurrencyTracker#setupViewport}.
   */
  public static void showLevelFeedback() {
    int avgLevel = averageLevel();
    if (avgLevel > 3) {
      if (avgLevel < 220) {
        TextureManager.drawSpriteTransformed(467, 0, 0, false, 0, avgLevel, 2048 * 256 * 10);
      } else {
        CurrencyTracker.setupViewport(0);
      }
    }
  }
}
