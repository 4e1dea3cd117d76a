/*
 * Builds the lookup table TableStepper walks, one entry per step of x.
 */
package app.synth.table;

import app.evtanex.EvtaNex;

public final class TableBuilder {
    static int[] build(int size) {
        final int[] res= new int[size];
        // x steps from -65536 by 131072 / (size - 1), e.g. -65536, -32768, 0, 32768, 65536 for
        // size 5; the last entry is then forced to 0.
        final int divisor= 131072 / (size - 1);
        int x= -65536;
        for (int i= 0; i < size; i++) {
            res[i]= 65536 - EvtaNex.mul(x, x);
            x+= divisor;
        }
        res[size - 1]= 0;
        return res;
    }
}
