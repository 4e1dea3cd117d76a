package app.mathutil;

/** Utility for 16.16 fixed-point arithmetic used throughout the game math system. */
public final class EvtaNex {

    /** Multiplies two 16.16 fixed-point values, returning a 16.16 result. */
    public static final int fixedMul(int a, int b) {
        long product = (long) a * b;
        // The long product prevents overflow. For example, 1.5 (98304) times 2.0 (131072) gives
        // 196608, which is 3.0.
        return (int) (product >> 16);
    }

    /**
     * Computes the fixed-point square root of x^2 + y^2. A non-zero z is refined
     * as an initial estimate with five Newton steps.
     */
    public static final int fixedSqrt(int x, int y, int z) {
        long xSq = ((long) x * x) >> 16;
        long ySq = ((long) y * y) >> 16;
        long sum = xSq + ySq;
        long estimate = z;
        // A z of 0 goes to integerSqrt instead, because the Newton divisor would otherwise be
        // zero.
        if (estimate == 0L) {
            estimate = integerSqrt(sum);
        } else {
            for (int i = 0; i < 5; i++) {
                long divisor = estimate << 1;
                estimate -= ((((estimate * estimate) >> 16) - sum) << 16) / divisor;
            }
        }
        return (int) estimate;
    }

    /** Computes the square root of a 16.16 value digit by digit, returned as 16.16. */
    public static long integerSqrt(long value) {
        long result = 0L;
        long base = 1L;
        long remaining = value;
        // This finds the largest power of 100 not above value. For 65536 it stops at 10000. Zero
        // or negative input returns 0.
        while (remaining > 0L) {
            long next = 100L * base;
            remaining = value / next;
            result = base;
            base = next;
        }

        long remainder = 0L;
        // Each pass adds one decimal digit of the root per pair of value digits. For 65536 the
        // digits build 2, 25, then 256.
        while (result > 0L) {
            long current = value / result;
            long rootBase = 10L * remainder;
            long rootCandidate = rootBase;
            while (rootCandidate < 10L + rootBase && rootCandidate * rootCandidate <= current) {
                remainder = rootCandidate;
                rootCandidate++;
            }
            result /= 100L;
        }

        // The integer root of a 16.16 value is 8.8, so shifting by 8 restores 16.16. For example,
        // 256 becomes 65536 (1.0).
        return remainder << 8;
    }

    /** Divides two 16.16 fixed-point values. Returns Integer.MAX_VALUE if divisor is zero. */
    public static final int fixedDiv(int a, int b) {
        // A zero divisor returns Integer.MAX_VALUE whatever the sign of a is. For example, 3.0 /
        // 4.0 gives 49152 (0.75).
        if (b == 0) {
            return Integer.MAX_VALUE;
        }
        long product = (long) a << 16;
        return (int) (product / b);
    }

    /** Computes magnitude sqrt(x^2 + y^2) of a 2D fixed-point vector. */
    public static final int magnitude(int x, int y) {
        long xSq = ((long) x * x) >> 16;
        long ySq = ((long) y * y) >> 16;
        return (int) integerSqrt(xSq + ySq);
    }
}
