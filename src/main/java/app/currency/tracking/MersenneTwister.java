package app.currency.tracking;

/**
 * MT19937-32bit Mersenne Twister.
 */
public final class MersenneTwister {

	private static final int STATE_SIZE = 624;

	private static final int SHIFT = 397;

	private static final int MATRIX_A = 0x9908b0df;

	private static final int UPPER_MASK = 0x80000000;

	private static final int LOWER_MASK = 0x7fffffff;

	private static final int TEMPERING_B = 0x9d2c5680;

	private static final int TEMPERING_C = 0xefc60000;

	private static int[] state;

	private static short index;

	private static final int[] MAG01 = {0x0, MATRIX_A};

	/**
	 * Generates the next 32-bit integer.
	 */
	public static int nextInt() {
		// Once all 624 words have been consumed, the whole state is regenerated before the next
		// output.
		if (index >= STATE_SIZE) {
			short i;
			// These indexes read state[i + 397], which this pass has not yet rewritten; the next
			// loop wraps to words at the start that it has already rewritten.
			for (i = 0; i < STATE_SIZE - SHIFT; i++) {
				int y = (state[i] & UPPER_MASK) | (state[i + 1] & LOWER_MASK);
				state[i] = (state[i + SHIFT] ^ (y >>> 1)) ^ MAG01[y & 0x1];
			}
			for (; i < STATE_SIZE - 1; i++) {
				int y = (state[i] & UPPER_MASK) | (state[i + 1] & LOWER_MASK);
				state[i] = (state[i + SHIFT - STATE_SIZE] ^ (y >>> 1)) ^ MAG01[y & 0x1];
			}
			// The last word pairs with state[0] and state[396].
			int y = (state[STATE_SIZE - 1] & UPPER_MASK) | (state[0] & LOWER_MASK);
			state[STATE_SIZE - 1] = (state[SHIFT - 1] ^ (y >>> 1)) ^ MAG01[y & 0x1];
			index = 0;
		}
		int y = state[index++];
		y ^= (y >> 11);
		y ^= ((y << 7) & TEMPERING_B);
		y ^= ((y << 15) & TEMPERING_C);
		y ^= (y >> 18);
		return y;
	}

	/**
	 * Returns min plus the next value scaled by the width of [min, max];
	 * returns min when max is not above min.
	 */
	public static int nextRange(final int min, final int max) {
		if (min == max || max < min) {
			return min;
		}
		// The width divides the positive range: for 0..3 each step is 536870911.
		return min + (nextInt() / (Integer.MAX_VALUE / (max + 1 - min)));
	}

	/**
	 * Seeds the generator; zero maps to one.
	 */
	public static void seed(final int seed) {
		// Each later word is 69069 times the one before it, so a zero seed would make every word
		// zero.
		final int seedValue = (seed == 0) ? 1 : seed;
		state = new int[STATE_SIZE];
		state[0] = seedValue & ~0;
		// Seeding leaves index at 624, so the first nextInt regenerates the state.
		index = 1;
		while (index < STATE_SIZE) {
			state[index] = 69069 * state[index - 1];
			index++;
		}
	}

}
