package app.currency.tracking;

/**
 * Fixed-point (16.16) math utilities.
 */
public final class EvtaNex {

	/** 180 / pi in 16.16 fixed point. */
	public static int degreesPerRadian = app.util.EvtaNex.divFixed(11796480, 205887);

	/** pi / 180 in 16.16 fixed point. */
	public static int radiansPerDegree = 1143;

	/**
	 * Rounds a 16.16 fixed-point value to the nearest integer.
	 */
	public static int roundToInt(final int fixed) {
		// Adding 0x8000 (one half) before the arithmetic shift rounds halves upward, so 0x18000
		// (1.5) gives 2 and -1.5 gives -1.
		return (fixed + 0x8000) >> 16;
	}

	/**
	 * Approximates the 16.16 fixed-point arctangent of y over x,
	 * in radians, using the signs of both to pick the quadrant.
	 */
	public static int atan2Fixed(int y, final int x) {
		final int absY = (y < 0) ? -y : y;
		// A zero magnitude is replaced by 1 so neither divisor below can be zero.
		final int divisor = (absY == 0) ? 1 : absY;

		int result;

		if (x >= 0) {
			// With x >= 0 and divisor >= 1 the ratio lies in (-1, 1].
			final int ratio = app.util.EvtaNex
					.divFixed(x - divisor, divisor + x);
			final int cubed = powerOf(ratio, 3);
			result = app.util.EvtaNex.mulFixed(12865, cubed)
					 - app.util.EvtaNex.mulFixed(64337, ratio) + 51471;
		} else {
			final int ratio = app.util.EvtaNex
					.divFixed(x + divisor, divisor - x);
			final int cubed = powerOf(ratio, 3);
			result = app.util.EvtaNex.mulFixed(12865, cubed)
					 - app.util.EvtaNex.mulFixed(64337, ratio) + 154413;
		}

		// The result takes the sign of y, mirroring the upper half-plane.
		return (y < 0) ? -result : result;
	}

	/**
	 * Raises a 16.16 fixed-point value to the given integer power.
	 */
	private static int powerOf(final int base, int exponent) {
		// Any exponent of 1 or less returns base unchanged, including 0.
		int result = base;
		while (exponent > 1) {
			result = app.util.EvtaNex.mulFixed(result, base);
			exponent--;
		}
		return result;
	}

}
