/*
 * Pseudo-random generator with one shared static state of 624 words, using the MT19937 parameters.
 * seed must run before the first nextInt, because state stays null until then. After seed, the
 * first nextInt regenerates the whole table. nextIntInRange scales those outputs down into a
 * range.
 */
package app.economy;

public final class MersenneTwister {
	private static int[] state;
	private static short index;

	private static int STATE_SIZE = 624;
	private static int SHIFT_M = 397;
	private static int MATRIX_A = -1727483681;
	private static int UPPER_MASK = Integer.MIN_VALUE;
	private static int LOWER_MASK = Integer.MAX_VALUE;
	private static int TEMPER_B = -1658038656;
	private static int TEMPER_C = -272236544;
	private static int[] MAG01 = new int[]{0, MATRIX_A};

    public static int nextInt() {
		int y;
		int fifteen;
		int eighteen;
		// Regenerates all 624 words in three parts: the main run, the run that wraps around
		// through the start of the table, and the last word, which pairs with state[0].
		if(index >= STATE_SIZE) {
			for(int i1 = 0; i1 < STATE_SIZE - SHIFT_M; ++i1) {
				fifteen = state[i1] & UPPER_MASK | state[i1 + 1] & LOWER_MASK;
				state[i1] = state[i1 + SHIFT_M] ^ fifteen >>> 1 ^ MAG01[fifteen & 1];
			}

			for(eighteen = STATE_SIZE - SHIFT_M; eighteen < STATE_SIZE - 1; ++eighteen) {
				y = state[eighteen] & UPPER_MASK | state[eighteen + 1] & LOWER_MASK;
				state[eighteen] = state[eighteen + (SHIFT_M - STATE_SIZE)] ^ y >>> 1 ^ MAG01[y & 1];
			}

			y = state[STATE_SIZE - 1] & UPPER_MASK | state[0] & LOWER_MASK;
			state[STATE_SIZE - 1] = state[SHIFT_M - 1] ^ y >>> 1 ^ MAG01[y & 1];
			index = 0;
		}

		// Applies the tempering shifts and masks to one stored word before returning it.
		eighteen = state[index++];
		y = eighteen ^ eighteen >> 11;
		fifteen = y ^ y << 7 & TEMPER_B;
		int fifteen1 = fifteen ^ fifteen << 15 & TEMPER_C;
		int eighteen1 = fifteen1 ^ fifteen1 >> 18;
		return eighteen1;
	}

    public static int nextIntInRange(int min, int max) {
		// When min equals max or the range is reversed, min is returned. Otherwise the raw value
		// is divided by the bucket width; for min 0 and max 3 that width is Integer.MAX_VALUE / 4
		// = 536870911.
		return min != max && max >= min ? min + nextInt() / (Integer.MAX_VALUE / (max + 1 - min)) : min;
	}

	public static void seed(int seed) {
		// A zero seed is replaced by 1, because multiplying by 69069 would otherwise leave every
		// word zero.
		int safeSeed = seed == 0?1:seed;
		(state = new int[STATE_SIZE])[0] = safeSeed & ~0;

		// This loop exits with index at STATE_SIZE, which forces the next nextInt call to
		// regenerate the table.
		for(index = 1; index < STATE_SIZE; ++index) {
			state[index] = 69069 * state[index - 1];
		}
	}
}
