/*
 * Static integer helpers for motion code: absolute value, clamping, a smoothstep curve and random
 * ranges, mostly in 16.16 fixed point.
 */
package app.game.play.motion;

import app.util.EvtaNex;
import app.util.LinearRandom;

public final class MotionMath {
	// 180 / pi in 16.16 fixed point
	public static final int sparkSpread;
	public static int abs(int value) {
		if(value < 0) {
			value = -value;
		}

		return value;
	}
	// 3t^2 - 2t^3 of t, scaled by factor (16.16 fixed point)
	public static int dampen(int t, final int factor) {
		final int squared = EvtaNex.mulFixed(t, t);
		// At t 32768 (one half), squared is 16384 and the bracket is 131072, so the curve gives
		// 32768, which is half of factor.
		return EvtaNex.mulFixed(EvtaNex.mulFixed(squared, 196608 - EvtaNex.mulFixed(131072, t)), factor);
	}
	public static int clamp(int value, final int min, final int max) {
		if(value < min) {
			value = min;
		}
		else {
			if(value > max) {
				value = max;
			}
		}

		return value;
	}
	public static int randomBelow(final int max) {
		// The random short is multiplied by max + 1 in a long, and shifting right by 16 keeps the
		// high part.
		return (((int)((((long)LinearRandom.nextShort()) * ((long)(max + 1))) >> 16)));
	}
	public static int randomRange(final int min, final int max) {
		return (((int)((((long)LinearRandom.nextShort()) * ((long)(max - min + 1))) >> 16))) + min;
	}
	static {
		sparkSpread = EvtaNex.divFixed(11796480, 205887);
	}
}
