/*
 * One named score record. The constructor flag gives rank 1 or 0, and recordTime stores a time and
 * marks the record submitted, which ProfileStore uses to decide what to save.
 */
package app.model;

public final class Highscore {

    public Highscore(String label, boolean flag) {
        this.label = label;
        if (flag)
            rank = 1;
        else
            rank = 0;
    }

    public final void recordTime(long l) {
        time = l;
        submitted = true;
    }

    String label;
    int rank;
    long time;
    boolean submitted;
}
