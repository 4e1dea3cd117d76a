package app.core.state;

/**
 * Mersenne Twister style pseudo-random number generator kept in static state.
 */
public final class MersenneRandom {

    /** Number of words in the generator state. */
    private static int stateSize = 624;

    /** Offset of the word mixed in during the twist. */
    private static int shift = 397;

    /** Twist matrix constant. */
    private static int matrixA = 0x9908b0df;

    /** The top bit. */
    private static int upperMask = 0x80000000;

    /** The other bits. */
    private static int lowerMask = 0x7fffffff;

    /** The mask B for tempering. */
    private static int maskB = 0x9d2c5680;

    /** The mask C for tempering. */
    private static int maskC = 0xefc60000;

    /** Values XORed in, selected by the low bit of each twisted word. */
    private static int[] mag01;
    static {
        // Indexed by the low bit of y: 0 XORs in nothing and 1 XORs in matrixA, with no branch.
        mag01 = new int[] { 0, matrixA };
    }

    /**
     * Generator state, filled by {@link #seed(int)}.
     */
    private static int[] state;

    /** Always goes from 0 --> 624, and then resets to 0. */
    private static short position;

    /**
     * Seeds the random number generator. Must be called before
     * {@link #nextInt()} is first used.
     */
    public static void seed(int seed) {
        // A seed of 0 would make every word zero through the multiply below, so 1 is used instead.
        if (seed == 0) {
            seed = 1;
        }
        state = new int[stateSize];

        // The loop leaves position at 624, so the first nextInt twists the whole state before
        // reading.
        state[0] = seed & ~0;
        for (position = 1; position < stateSize; position++) {
            // Each word is 69069 times the previous one, wrapping in 32-bit int arithmetic.
            state[position] = (69069
                * state[position - 1]);
        }
    }

    /**
     * Returns the next raw 32-bit value, which may be negative. If you desire to
     * get a number from a range, this function is not for you.
     */
    public static int nextInt() {
        int y;

        // The state is regenerated once every 624 draws.
        if (position >= stateSize) {
            int kk = 0;
            // Words 0 to 226 mix with the word 397 ahead.
            for (; kk < stateSize - shift; kk++, kk = (short) kk) {
                y = (state[kk] & upperMask)
                    | (state[kk + 1] & lowerMask);
                state[kk] = state[kk + shift] ^ (y >>> 1) ^ mag01[y & 0x1];
            }

            // Words 227 to 622 reach back 227 places, wrapping to words already twisted.
            for (; kk < (stateSize - 1); kk++, kk = (short) kk) {
                y = (state[kk] & upperMask)
                    | (state[kk + 1] & lowerMask);
                state[kk] = state[kk + (shift - stateSize)] ^ (y >>> 1)
                    ^ mag01[y & 0x1];
            }

            // The last word pairs with word 0 to close the ring.
            y = (state[stateSize - 1] & upperMask)
                | (state[0] & lowerMask);
            state[stateSize - 1] = state[shift - 1]
                ^ (y >>> 1) ^ mag01[y & 0x1];
            position = 0;
        }

        int result = state[position++];
        // Tempering shifts and masks the raw word before returning it.
        result ^= (result >> 11);
        result ^= (result << 7) & maskB;
        result ^= (result << 15) & maskC;
        result ^= (result >> 18);
        return result;
    }

    /**
     * Returns {@code min} plus the next raw value divided by the range step.
     * Returns {@code min} when {@code max} is not greater than {@code min}.
     *
     * @param min the lower end of the range
     * @param max the upper end of the range
     * @return the scaled random value
     */
    public static int nextRange(int min, int max) {
        // Equal or inverted bounds return min without drawing, so the generator state does not
        // advance.
        if (min == max) {
            return min;
        }

        if (max < min) {
            return min;
        }

        // With min 0 and max 98 the step is 0x7fffffff / 99 = 21691754.
        return min + nextInt() / (0x7fffffff / ((max + 1) - min));
    }
}
