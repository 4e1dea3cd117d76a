/*
 * Keeps a smoothed per-frame duration, frameCost, which both pools subtract from their timers and
 * LevelScreen uses to scale its fade; each sample clamps the time since the previous call to
 * 12..66, and every 30th call publishes the clamped average.
 */
package app.fx.tween;

import app.timing.Clock;

public final class FrameTimer {
  private static long lastTick;
  private static int accumulated;
  private static int sampleCount;
  public static int frameCost = 34;
  public static int baseCost = 35000;
  public static int baseLimit = 424288;

  public static void reset() {
    // Backdating by 24 makes the first sample after reset read 24 rather than near zero.
    lastTick = Clock.now() - 24L;
    sampleCount = 0;
    accumulated = 0;
    frameCost = 34;
    baseCost = 35000;
    baseLimit = 424288;
  }

  // averages clamped frame durations over 30 frames
  public static void sample() {
    long now = Clock.now();
    int duration = (int)(now - lastTick);
    if (duration < 12) {
      duration = 12;
    } else if (duration > 66) {
      duration = 66;
    }

    lastTick = now;
    accumulated += duration;
    ++sampleCount;
    if (sampleCount >= 30) {
      duration = accumulated / sampleCount;
      if (duration < 12) {
        duration = 12;
      } else if (duration > 66) {
        duration = 66;
      }

      frameCost = duration;
      accumulated = 0;
      sampleCount = 0;
    }
  }
}
