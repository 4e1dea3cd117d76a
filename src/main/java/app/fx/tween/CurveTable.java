package app.fx.tween;

import app.evtanex.SineTable;

/**
 * Pre-computes easing and linear interpolation lookup tables for animations.
 *
 * <p>Both tables are Q16 fixed-point and compute values from 0.0 to 1.0 over N steps.
 *
 * <ul>
 *   <li>{@link #easeTable(int)} — sinusoidal ease (smooth acceleration/deceleration)</li>
 *   <li>{@link #linearTable(int)} — simple linear interpolation (uniform step)</li>
 * </ul>
 */
public final class CurveTable {

    /** Creates a linear interpolation table where each step advances by 1/(N-1). */
    static int[] linearTable(int steps)
    {
        int[] table = new int[steps];
        // steps must be at least 2. With 50 steps the stepSize is 1337 and entry 49 would be
        // 65513, hence the clamp below.
        int stepSize = 0x10000 / (steps - 1);
        int total    = 0;

        for (int i = 0; i < steps; i++)
        {
            table[i] = total;
            total   += stepSize;
        }
        table[steps - 1] = 0x10000;  // Clamp at 1.0
        return table;
    }

    /** Creates a sinusoidal ease table for smooth animations. */
    static int[] easeTable(int steps)
    {
        if (steps < 2) return new int[] {0x10000};

        int[] table = new int[steps];
        // With 50 steps this is 240744 per entry, reaching whole-degree indices 0 to 179.
        int angleStep = 0xB40000 / (steps - 1);  // 180 << 16 spread over the steps
        int angle = 0;
        for (int i = 0; i < steps; i++)
        {
            // Subtraction binds tighter than the shift, so this is (0x10000 - sin) >> 1.
            table[i] = 0x10000 - SineTable.sinTable[angle >> 16] >> 1;
            angle   += angleStep;
        }
        table[steps - 1] = 0x10000;  // Clamp at 1.0
        return table;
    }
}
