/*
 * Stateless static helpers; abs and clamp serve Intersector and SpringMotion, and the random
 * methods scale a Lcg48Random value by the range size and shift right 16.
 */
package app.game.logic.state;

import app.mathutil.EvtaNex;
import app.mathutil.Lcg48Random;

// Fixed-point helpers: absolute value, easing, clamping and random ranges
public final class MathUtil {
    public static final int ratio = EvtaNex.fixedDiv(11796480, 205887);

    public static int abs(int v) {
        // abs(Integer.MIN_VALUE) stays negative because its negation overflows.
        return v < 0 ? -v : v;
    }

    // smoothstep y*y*(3 - 2*y), scaled by k
    public static int scaleFixed(int y, int k) {
        int y2 = EvtaNex.fixedMul(y, y);
        int factor = 196608 - EvtaNex.fixedMul(131072, y);
        int inner = EvtaNex.fixedMul(y2, factor);
        return EvtaNex.fixedMul(inner, k);
    }

    public static int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        }
        return x > max ? max : x;
    }

    public static int random(int max) {
        // Example: a draw of 32768 with max 9 gives 32768*10>>16 = 5.
        return (int) ((long) Lcg48Random.nextShort() * (max + 1) >> 16);
    }

    public static int randomRange(int min, int max) {
        int rand = Lcg48Random.nextShort();
        // Example: min 3, max 7 and a draw of 32768 give 32768*5>>16 = 2, plus 3, which is 5.
        return (int) ((long) rand * ((long) (max - min + 1)) >> 16) + min;
    }
}
