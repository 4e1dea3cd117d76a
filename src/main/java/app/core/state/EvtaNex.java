package app.core.state;

/** Fixed-point (16.16) angle helpers. */
public final class EvtaNex {

    /** Degrees per radian in 16.16 fixed point (11796480 / 205887). */
    public static int scale = app.evtanex.EvtaNex.div(11796480, 205887);

    /** Radians per degree in 16.16 fixed point. */
    public static int bias = 1143;

    /** Rounds a fixed-point sample to the nearest whole value. */
    public static int roundFixed(int value) {
        // Adding 32768 (half of 65536) before the shift rounds to the nearest whole value, e.g.
        // 0x18000 (1.5) gives 2; the arithmetic shift floors, so negative halves round up.
        return (value + 32768) >> 16;
    }

    /**
     * Approximates the angle of the point ({@code mix}, {@code value}) with a cubic
     * polynomial in the normalized ratio of the two, in 16.16 fixed point. The
     * result takes the sign of {@code value}.
     */
    public static int mixValue(int value, int mix) {
        int magnitude = value < 0 ? -value : value;
        // A zero magnitude is raised to 1 so the divisor below is never zero when mix is also 0.
        if (magnitude == 0) {
            magnitude++;
        }
        int eased;
        if (mix >= 0) {
            // Normalizing by the sum keeps norm between -1.0 and 1.0 in 16.16.
            int norm = app.evtanex.EvtaNex.div(mix - magnitude, magnitude + mix);
            eased = app.evtanex.EvtaNex.mul(12865, power(norm, 3))
                - app.evtanex.EvtaNex.mul(64337, norm) + 51471;
        } else {
            // Mirrored form for negative mix, giving the other half of the range.
            int norm = app.evtanex.EvtaNex.div(mix + magnitude, magnitude - mix);
            eased = app.evtanex.EvtaNex.mul(12865, power(norm, 3))
                - app.evtanex.EvtaNex.mul(64337, norm) + 154413;
        }
        return value < 0 ? -eased : eased;
    }

    /**
     * Exponents of 1 or less return base unchanged; an exponent of 3 takes two multiplies.
     */
    private static int power(int base, int exponent) {
        int result = base;
        for (int i = exponent; i > 1; i--) {
            result = app.evtanex.EvtaNex.mul(result, base);
        }
        return result;
    }
}
