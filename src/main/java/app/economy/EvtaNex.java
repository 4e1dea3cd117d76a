/*
 * Fixed-point helpers for 16.16 values, built on app.mathutil.EvtaNex.fixedDiv and fixedMul.
 */
package app.economy;

public final class EvtaNex {
	public static int SEED_BASE = app.mathutil.EvtaNex.fixedDiv(180 << 16, 205887);
	public static int SEED_OFFSET = 1143;

	/**
	 * Rounds to the nearest whole number by adding one half before the shift; for example 98304
	 * (1.5) becomes (98304 + 32768) >> 16 = 2.
	 */
	public static int roundShift16(int value) {
		return (value + (1 << 15)) >> 16;
	}

	public static int mixHash(int value, int seed) {
		int radius = value < 0 ? -value : value;
		// Bumping zero to one keeps the divisor of fixedDiv nonzero when seed is also zero.
		if (radius == 0) {
			++radius;
		}

		// Cubic polynomial approximation in 16.16 fixed point; the result takes the sign of value.
		int mixed;
		if (seed >= 0) {
			int bias = app.mathutil.EvtaNex.fixedDiv(seed - radius, radius + seed);
			mixed = app.mathutil.EvtaNex.fixedMul(12865, powerRepeat(bias, 3))
					- app.mathutil.EvtaNex.fixedMul(64337, bias)
					+ 51471;
		} else {
			int bias = app.mathutil.EvtaNex.fixedDiv(seed + radius, radius - seed);
			mixed = app.mathutil.EvtaNex.fixedMul(12865, powerRepeat(bias, 3))
					- app.mathutil.EvtaNex.fixedMul(64337, bias)
					+ 154413;
		}

		return value < 0 ? -mixed : mixed;
	}

	/**
	 * Multiplies base into itself times - 1 times, so times of 3 gives a cube and times of 1 or
	 * less returns base unchanged.
	 */
	private static int powerRepeat(int base, int times) {
		int result = base;
		for (int i = times; i > 1; --i) {
			result = app.mathutil.EvtaNex.fixedMul(result, base);
		}
		return result;
	}
}
