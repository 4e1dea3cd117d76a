/*
 * Fills a table of size entries with 65536 minus EvtaNex.fixedMul(acc, acc), with acc stepping
 * evenly up from -65536, then forces the last entry to zero.
 */
package app.ramp;

import app.mathutil.EvtaNex;

public final class WavetableBuilder {
    static int[] buildTable(int size) {
       int[] table = new int[size];
       int step = 131072 / (size - 1);
       int acc = -65536;

       for(int k = 0; k < size; ++k) {
          table[k] = 65536 - EvtaNex.fixedMul(acc, acc);
          acc += step;
       }

       table[size - 1] = 0;
       return table;
    }

}
