/*
 * Integer helpers for the physics code: absolute value, clamping, a smoothstep curve, and random
 * integers drawn from FixedRandom and scaled by a 16-bit shift.
 */
package app.minigame.physics;

import app.evtanex.EvtaNex;
import app.evtanex.FixedRandom;

public final class MathUtil {
  public static final int angleLimit = EvtaNex.div(11796480, 205887);

  public static int abs(int value) {
    return value < 0 ? -value : value;
  }

  // smoothstep t^2 * (3 - 2t), scaled by the given factor
  public static int scaleBy(int value, int scale) {
    int squared = EvtaNex.mul(value, value);
    int doubled = EvtaNex.mul(131072, value);
    return EvtaNex.mul(EvtaNex.mul(squared, 196608 - doubled), scale);
  }

  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    } else {
      return value > max ? max : value;
    }
  }

  public static int randomBelow(int bound) {
    // The product is taken in long so that large bounds cannot overflow before the shift; with
    // bound 9, a next() of 32768 gives 5.
    return (int)((long)FixedRandom.next() * (long)(bound + 1) >> 16);
  }

  public static int randomRange(int min, int max) {
    return (int)((long)FixedRandom.next() * (long)(max - min + 1) >> 16) + min;
  }
}
