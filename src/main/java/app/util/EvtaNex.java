package app.util;

/**
 * Fixed-point 16.16 math utilities
 * 
 * Fixed-point format: upper 16 bits = integer, lower 16 bits = fraction
 * So 1.0 in fixed point = 0x00010000 (65536)
 */
public final class EvtaNex
{
    /**
     * Fixed-point length of the vector (x, y)
     * With a nonzero guess, refines it with 5 Newton-Raphson steps;
     * otherwise uses isqrt
     * 
     * @param x First component (fixed point)
     * @param y Second component (fixed point)
     * @param guess Initial guess, or 0
     * @return sqrt(x^2 + y^2) in fixed point
     */
    public static final int sqrtFixed(int x, int y, int guess)
    {
        // Each square is shifted back by 16, so a is x² + y² in 16.16.
        long a = ((long)x * x >> 16) + ((long)y * y >> 16);
        long result = guess != 0 ? guess : isqrt(a);
        if (guess != 0)
        {
            for (int i = 0; i < 5; i++)
            {
                // Each pass subtracts (r² - a) / (2r) in fixed point.
                long quotient = (result * result >> 16) - a;
                quotient <<= 16;
                result -= quotient / (result << 1);
            }
        }
        return (int)result;
    }

    /**
     * Integer square root using digit-by-digit method
     * 
     * @param x The value to take square root of
     * @return floor(sqrt(x)) left-shifted by 8
     */
    public static long isqrt(long x)
    {
        // For x = 262144 (4.0), the first loop stops with highPower 10000. The digits then build
        // 5, 51 and 512, and 512 << 8 = 131072 (2.0).
        long result = 0L;
        long highPower = 0L;
        long power = 1L;
        long rest = x;
        // Find the largest power of 100 not above x
        while (rest > 0L)
        {
            long next = 100L * power;
            rest = x / next;
            highPower = power;
            power = next;
        }
        // An x of 0 or less leaves highPower at 0, so the result is 0.
        while (highPower > 0L)
        {
            long quotient = x / highPower;
            long base = 10L * result;
            long digit = base;
            long end = base + 10L;
            while (digit < end && digit * digit <= quotient)
            {
                result = digit++;
            }
            highPower /= 100L;
        }
        // The root of a value scaled by 65536 is scaled by 256, so the shift restores 16.16. The
        // low 8 fraction bits are always zero.
        return result << 8;
    }

    /**
     * Fixed-point multiplication
     * 
     * @param a First operand (fixed point)
     * @param b Second operand (fixed point)
     * @return (a * b) >> 16
     */
    public static final int mulFixed(int a, int b)
    {
        // The product is computed in long; the cast wraps any result outside int range.
        return (int)((long)a * b >> 16);
    }

    /**
     * Fixed-point division
     * 
     * @param a Numerator (fixed point)
     * @param b Denominator
     * @return (a << 16) / b, or Integer.MAX_VALUE when b is 0
     */
    public static final int divFixed(int a, int b)
    {
        // A zero denominator returns Integer.MAX_VALUE whatever the sign of a. Both operands are
        // 16.16, so divFixed(x, 262144) is x / 4.
        if (b == 0)
        {
            return Integer.MAX_VALUE;
        }
        return (int)(((long)a << 16) / b);
    }

    /**
     * 2D distance calculation: hypot(x, y) = sqrt(x^2 + y^2)
     * All values in fixed point format
     * 
     * @param x X coordinate
     * @param y Y coordinate
     * @return sqrt(x^2 + y^2) in fixed point
     */
    public static final int hypotFixed(int x, int y)
    {
        // Same as sqrtFixed with guess = 0, so precision is limited to 1/256.
        return (int)isqrt(((long)x * x >> 16) + ((long)y * y >> 16));
    }
}
