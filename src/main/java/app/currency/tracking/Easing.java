/*
 * Maps a step count onto a value between two endpoints, using the fixed-point sine and cosine
 * tables from TrigTable for the curved modes and plain integer division for the linear one.
 */
package app.currency.tracking;

import app.util.TrigTable;

public final class Easing {

    // Blends from 'from' to 'to' as 'current' runs up to 'total'; curves use 16.16 fixed-point
    // tables and an unknown mode yields -1.
    public static int interpolate(int mode, int from, int to, int current, int total) {
        int value;

        if (current < total) {
            // Reached only when current is below total, so every branch that divides below has a
            // positive total.
            if (current <= 0) {
                value = from;
            } else {
                switch (mode) {
                    case 0:
                        // Linear: from 0 to 100 with current 1 of 4 gives 25.
                        value = from + (to - from) * current / total;
                        break;
                    case 1:
                        // Progress is scaled to a table index from 0 to 89.
                        int idx1 = current * 90 / total;
                        value = from + ((65536 - TrigTable.sin[idx1]) * (to - from) >> 16);
                        break;
                    case 2:
                        int idx2 = current * 90 / total;
                        value = from + (TrigTable.cos[idx2] * (to - from) >> 16);
                        break;
                    case 3:
                        int idx3 = current * 180 / total;
                        if (idx3 < 90) {
                            value = from + (TrigTable.cos[idx3] / 2 * (to - from) >> 16);
                        } else {
                            value = from + ((65536 - TrigTable.cos[idx3] / 2) * (to - from) >> 16);
                        }
                        break;
                    case 4:
                        // The index runs from 90 up to 269 across the interval.
                        int idx4 = current * 180 / total + 90;
                        value = from + ((32768 - TrigTable.cos[idx4] / 2) * (to - from) >> 16);
                        break;
                    default:
                        value = -1;
                        break;
                }
            }
        } else {
            value = to;
        }

        return value;
    }
}
