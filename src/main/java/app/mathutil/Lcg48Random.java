package app.mathutil;

/** 48-bit linear congruential generator for deterministic pseudo-random sequences. */
public final class Lcg48Random {
    /** Current 48-bit LCG state, always masked to 48 bits. */
    public static long seed;

    /** Advances the LCG and returns the upper 8 bits of the new state. */
    public static final int nextByte() {
        // The multiplier, increment and 48-bit mask are the ones java.util.Random uses.
        seed = (seed * 25214903917L + 11L) & 281474976710655L;
        // Shifting by 40 leaves 8 bits, so the result is 0 to 255.
        return (int) (seed >>> 40);
    }

    /** Advances the LCG and returns the upper 16 bits of the new state. */
    public static final int nextShort() {
        seed = (seed * 25214903917L + 11L) & 281474976710655L;
        // Shifting by 32 leaves 16 bits, so the result is 0 to 65535.
        return (int) (seed >>> 32);
    }
}
