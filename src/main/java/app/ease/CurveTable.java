/*
 * Builds easing lookup tables of a requested length, each entry a fraction scaled so that 65536 is
 * the end value. makeCurve picks a builder by type. The sine and cosine builders walk a 16.16
 * angle accumulator through TrigTable and blend each pair of neighbouring entries; type 4 combines
 * the linear and cosine tables. Every builder pins its last entry to 65536, and fewer than two
 * steps yields the single entry 65536.
 */
package app.ease;

import app.mathutil.TrigTable;

// Precomputes easing LUTs (linear / sine / cosine / eased) as 16.16 fixed-point values at setup;
// the per-frame path only reads finished values.
public final class CurveTable {

    private static int[] sineCurve(int steps) {
        int i;
        int[] output;
        if (steps < 2) {
            output = new int[] {65536};
        } else {
            output = new int[steps];
            // The accumulator's integer part is the table index, so the last step reaches index
            // 180 (11796480 >> 16); with steps 3 the increment is 5898240, giving indices 0, 90
            // and 180.
            int angle = 11796480 / (steps - 1);
            int cumulative = 0;
            for (i = 0; i < steps; i += 1) {
                int intPart = cumulative >> 8;
                int indexInt = intPart >> 8;
                // The modulo keeps both indices in 0..359, so an index of 359 blends with index 0.
                int loIdx = indexInt % 360;
                int loVal = TrigTable.sinTable[loIdx];
                int hiIdx = (indexInt + 1) % 360;
                int hiVal = TrigTable.sinTable[hiIdx];
                // Bits 8 to 15 of the accumulator weight the blend: frac 64 takes three quarters
                // of loVal and one quarter of hiVal.
                int frac = intPart & 255;
                // The blended sine value is subtracted from 65536 and the difference is halved.
                output[i] = (65536 - ((((loVal * (256 - frac)) + (hiVal * frac))) >> 8)) >> 1;
                cumulative += angle;
            }
            // The last entry is overwritten so the table ends at exactly 65536, whatever the blend
            // produced.
            output[steps - 1] = 65536;
        }
        return output;
    }

    private static int[] cosineCurve(int steps) {
        int i;
        int[] output;
        if (steps < 2) {
            output = new int[] {65536};
        } else {
            output = new int[steps];
            // This uses the same accumulator as sineCurve, but the sweep stops at index 90
            // (5898240 >> 16); steps 3 gives indices 0, 45 and 90.
            int angle = 5898240 / (steps - 1);
            int cumulative = 0;
            for (i = 0; i < steps; i += 1) {
                int intPart = cumulative >> 8;
                int indexInt = intPart >> 8;
                int loIdx = indexInt % 360;
                int loVal = TrigTable.cosTable[loIdx];
                int hiIdx = (indexInt + 1) % 360;
                int hiVal = TrigTable.cosTable[hiIdx];
                int frac = intPart & 255;
                // Unlike in sineCurve, the blended value is stored unchanged.
                output[i] = (((loVal * (256 - frac)) + (hiVal * frac))) >> 8;
                cumulative += angle;
            }
            output[steps - 1] = 65536;
        }
        return output;
    }

    private static int[] linearCurve(int steps) {
        if (steps < 2) {
            return new int[] {65536};
        }
        // The increment truncates, so steps 4 gives 0, 21845 and 43690, then the pinned 65536.
        int tables = 65536 / (steps - 1);
        int value = 0;
        int[] output = new int[steps];
        for (int i = 0; i < steps; i += 1) {
            output[i] = value;
            value += tables;
        }
        output[steps - 1] = 65536;
        return output;
    }

    public static int[] makeCurve(int steps, int type) {
        int[] output;
        switch (type) {
            case 4:
            {
                if (steps < 2) {
                    output = new int[] {65536};
                } else {
                    int[] other1 = linearCurve(steps);
                    int[] other2 = cosineCurve(steps);
                    output = new int[steps];
                    for (int i = 0; i < steps; i = i + 1) {
                        // Each entry is twice the linear entry minus the cosine entry, which
                        // reflects the cosine table about the straight line.
                        output[i] = other1[i] - (other2[i] - other1[i]);
                    }
                }
            }
            break;
            case 1:
            {
                output = linearCurve(steps);
            }
            break;
            case 2:
            {
                output = sineCurve(steps);
            }
            break;
            default:
            {
                output = sineCurve(steps);
            }
            break;
            case 3:
            {
                output = cosineCurve(steps);
            }
            break;
        }
        return output;
    }
}
