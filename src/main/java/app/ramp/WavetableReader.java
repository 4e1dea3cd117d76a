/*
 * Steps through a WavetableBuilder table over time: reset restarts at index 0 with a rate, and
 * advance spends ticks in units of 33, each unit moving one index and setting value to
 * fixedMul(rate, entry), or to 0 once past the end.
 */
package app.ramp;

import app.mathutil.EvtaNex;

public final class WavetableReader {
    private long phase;
    private int[] table;
    public int length;
    public int index;
    private int rate;
    public int value;

    public WavetableReader(int length) {
       this.table = WavetableBuilder.buildTable(length);
       this.length = length;
       // Starting at length keeps value at 0 until reset is called.
       this.index = length;
       this.rate = 0;
       this.value = 0;
    }

    public final void reset(int rate) {
       this.index = 0;
       this.rate = rate;
    }

    public final void advance(long ticks) {
       this.phase += ticks;

       // A step needs strictly more than 33 pending ticks, so a remainder of exactly 33 waits for
       // the next call.
       while(this.phase > 33L) {
          this.phase -= 33L;
          ++this.index;
          if (this.index < this.length) {
             this.value = EvtaNex.fixedMul(this.rate, this.table[this.index]);
          } else {
             this.value = 0;
          }
       }

    }

}
