/*
 * Steps through a TableBuilder table, scaling each entry by the amount given to reset and exposing
 * it as value; time fed to advance moves the index, and value falls to 0 past the table end.
 */
package app.synth.table;

import app.evtanex.EvtaNex;

public final class TableStepper {
    private long phase;
    private int[] table;
    public int tableSize;
    public int index;
    private int speed;
    public int value;

    public TableStepper(int tableSize1) {
        this.table = TableBuilder.build(tableSize1);
        this.tableSize = tableSize1;
        // Starting at tableSize keeps value 0 until reset.
        this.index = this.tableSize;
        this.speed = 0;
        this.value = 0;
    }

    public final void reset(int speed) {
        this.index = 0;
        this.speed = speed;
    }

    // Moves one table entry forward for every 33 units of accumulated time.
    public final void advance(long speed) {
        this.phase += speed;
        // The test is strictly greater than 33 and the remainder is kept, so phase 0 plus 70 steps
        // twice and keeps 4; reset leaves phase alone, and the first step after reset reads index
        // 1, not 0.
        while (this.phase > 33L) {
            this.phase -= 33L;
            this.index++;
            if (this.index < this.tableSize) {
                this.value = EvtaNex.mul(this.speed, this.table[this.index]);
            } else {
                this.value = 0;
            }
        }
    }
}
