/*
 * Eases an int from n2 to n3 as n4 runs from 0 to n5, with n picking the curve; n4 at or past n5
 * gives n3, n4 at or below 0 gives n2, and an unknown n gives -1.
 */
package app.core.state;

import app.evtanex.SineTable;

public final class Easing {
    public static int interpolate(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (n4 >= n5) {
            return n3;
        }
        if (n4 <= 0) {
            return n2;
        }
        // Mode 0 is linear: n2 = 0, n3 = 100, n4 = 25, n5 = 100 gives 25. The other modes scale n3
        // - n2 by a SineTable entry taken as a fraction of 65536, via the shift by 16.
        switch (n) {
            case 0: {
                return n2 + (n3 - n2) * n4 / n5;
            }
            case 1: {
                return n2 + ((65536 - SineTable.sinTable[n4 * 90 / n5]) * (n3 - n2) >> 16);
            }
            case 2: {
                return n2 + (SineTable.cosTable[n4 * 90 / n5] * (n3 - n2) >> 16);
            }
            case 3: {
                final int n6 = n4 * 180 / n5;
                if (n6 < 90) {
                    return n2 + (SineTable.cosTable[n6] / 2 * (n3 - n2) >> 16);
                }
                return n2 + ((65536 - SineTable.cosTable[n6] / 2) * (n3 - n2) >> 16);
            }
            case 4: {
                return n2 + ((32768 - SineTable.cosTable[n4 * 180 / n5 + 90] / 2) * (n3 - n2) >> 16);
            }
            default: {
                return -1;
            }
        }
    }
}
