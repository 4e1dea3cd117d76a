/*
 * Builds the step table: entry i is 65536 minus EvtaNex.mulFixed(x, x), with x starting at -65536
 * and rising 131072/(steps-1) per entry, and the last entry forced to zero.
 */
package synth.envelope;

import app.util.EvtaNex;

public final class EnvelopeTable {

    public EnvelopeTable() {
    }

    static int[] buildTable(int steps) {
        int[] table = new int[steps];
        int stepSize = (135168 - 4096) / (steps - 1);
        int x = -65536;
        for (int i = 0; i < steps; i++) {
            table[i] = 65536 - EvtaNex.mulFixed(x, x);
            x += stepSize;
        }
        table[steps - 1] = 0;
        return table;
    }
}
